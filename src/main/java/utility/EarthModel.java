/*
 * Converts geographic latitude/longitude in degrees into flat or three-dimensional coordinates
 * around a chosen center point on an ellipsoid, and converts back. Both constructors,
 * initEarth(lat, lon) and initEarthLon set the center and then call initEarth(), which derives the
 * cached radius, meridian arc, scale and colatitude values that the conversions read. To change
 * the center, call one of these methods rather than assigning the fields. deg_to_x_gk applies a
 * transverse-Mercator series built on the meridian-arc helpers. deg_to_x1 and x_to_deg1 give an
 * azimuthal-equidistant plane. deg_to_rad, rad_to_x and their inverses pass through a spherical
 * frame whose pole is the center, and deg_to_x and x_to_deg chain them.
 */
package utility;

import java.awt.geom.Point2D;

public class EarthModel {

	double equatorRadius = 6377.397; // 赤道半径
	double flattening = 0.0033427710903785016; // 扁平率
	/**
	 * Polar radius b = a(1 - f); the eccentricity derived later from a and b therefore has e² =
	 * f(2 - f).
	 */
	double polarRadius = equatorRadius * (1.0 - flattening); // 極半径
	/**
	 * Set in each constructor before initEarth runs; initEarth reads it but never recomputes it.
	 */
	double eccentricity; // 離心率
	double centerLon = 139.7414; // 観測点の中心座標
	double centerLat = 35.6581; // 観測点の中心座標
	double DEG_TO_RAD = Math.PI / 180.0;
	double HALF_PI = Math.PI / 2.0;

	// 地球モデル
	double centerRadius;//Tでの地球半径
	double centerArcLen;//観測点中心の経度の弧長
	/**
	 * tanScale is a·cos β, with β the reduced latitude of the center; sinScale is the meridian
	 * radius times cos of the center latitude. Their ratio rescales longitude differences in
	 * delta, deg_to_x1, deg_to_rad and the inverse conversions.
	 */
	double tanScale;
	double sinScale;
	/**
	 * Center colatitude in radians, with its cosine and sine cached for the rotations between the
	 * Earth frame and the frame centered at the observation point.
	 */
	double centerColat;
	double cosCenterColat;
	double sinCenterColat;
	double[] xyz = new double[3];
	
	public EarthModel() {
		// Must be computed before initEarth, whose radius and arc-length formulas all use it.
		eccentricity = Math.sqrt((equatorRadius * equatorRadius - polarRadius
				* polarRadius)
				/ (equatorRadius * equatorRadius));
		initEarth();
	}

	public EarthModel(double lat, double lon) {
		eccentricity = Math.sqrt((equatorRadius * equatorRadius - polarRadius
				* polarRadius)
				/ (equatorRadius * equatorRadius));
		centerLat = lat;
		centerLon = lon;
		initEarth();
	}

	private void initEarth() {
		double rlat = (90.0 - centerLat) * DEG_TO_RAD; // colat TでのcolatitudeRadian
		// se = e·cos(colat) = e·sin φ, so tmp = 1 - e² sin² φ and centerRadius = a(1 -
		// e²)/tmp^(3/2), the meridian radius of curvature at the center.
		double se = Math.cos(rlat) * eccentricity;
		double tmp = ((1.0 - (se * se)));
		centerRadius = equatorRadius * (1.0 - (eccentricity * eccentricity))
				/ Math.sqrt(tmp * tmp * tmp);// Tでの地球半径
		// deg_to_x_gk subtracts this value so that the northing is zero at the center latitude.
		centerArcLen = len_lon(centerLat * DEG_TO_RAD);//観測点中心の経度の弧長
		xyz[0] = centerArcLen;
		xyz[1] = 0.0;
		xyz[2] = 0.0;

		// 1/tan(colat) equals tan φ; multiplying by b/a turns it into tan β, so tanScale =
		// a/sqrt(1 + tan² β) = a·cos β.
		double tanlat = 1.0 / Math.tan(rlat);
		// 地球座標系→平面座標系へのスケール決定
		tanlat = tanlat * polarRadius / equatorRadius;
		tanScale = equatorRadius / Math.sqrt(1.0 + tanlat * tanlat);
		sinScale = centerRadius * Math.sin(rlat);
		centerColat = rlat;
		cosCenterColat = Math.cos(rlat);
		sinCenterColat = Math.sin(rlat);
	}

	/**
	 * Same effect as initEarthLon, but latitude comes first here; mixing up the two argument
	 * orders swaps the center.
	 */
	public void initEarth(double lat, double lon) {
		centerLat = lat;
		centerLon = lon;
		initEarth();
	}

	/**
	 * Longitude comes first here, the opposite order to initEarth(lat, lon).
	 */
	public void initEarthLon(double lon, double lat) {
		centerLat = lat;
		centerLon = lon;
		initEarth();
	}

	/**
	 * geol has X = longitude and Y = latitude; it is swapped into the (lat, lon) order deg_to_x_gk
	 * expects. map receives X = easting and Y = northing relative to the center.
	 */
	public void deg_to_x_gk_Lon(Point2D.Double geol, Point2D.Double map) {
		Point2D.Double geo = new Point2D.Double();
		geo.setLocation(geol.getY(), geol.getX());
		deg_to_x_gk(geo, map);
	}

	/**
	 * Array form of the same swap: lonlat[0] is the longitude and lonlat[1] the latitude, and xy
	 * receives [easting, northing].
	 */
	public void deg_to_x_gk_Lon(double[] lonlat, double[] xy) {
		double latlon[] = new double[2];
		latlon[0] = lonlat[1];
		latlon[1] = lonlat[0];
		deg_to_x_gk(latlon, xy);
	}

	// ガウスクリューゲル図法
	public void deg_to_x_gk(Point2D.Double geo, Point2D.Double map) {
		// geo.X is the latitude and geo.Y the longitude; map gets (easting, northing) in the units
		// of equatorRadius.
		double[] g = new double[2];
		double[] m = new double[2];
		g[0] = geo.getX();
		g[1] = geo.getY();
		deg_to_x_gk(g, m);
		map.setLocation(m[0], m[1]);
	}

	// ガウスクリューゲル図法
	public void deg_to_x_gk(double[] latlon, double[] xy) {
		// Longitude offset from the center meridian in radians; the northing series uses even
		// powers of it and the easting series odd powers.
		double dr = (latlon[1] - centerLon) * DEG_TO_RAD;
		double dr2 = dr * dr;

		double phy = latlon[0] * DEG_TO_RAD;
		double cosp = Math.cos(phy);
		double sinp = Math.sin(phy);
		double tanPhy = Math.tan(phy);
		double tan2 = tanPhy * tanPhy;
		double tan4 = tan2 * tan2;
		double tan6 = tan2 * tan4;
		// iita = e'·cos φ, with second eccentricity e' = sqrt(a² - b²)/b; its square is the η²
		// that appears in the series coefficients.
		double iita = Math.sqrt((equatorRadius * equatorRadius - polarRadius
				* polarRadius))
				/ polarRadius
				* cosp;
		double iita2 = iita * iita;
		double cos2 = cosp * cosp;

		// Prime-vertical radius of curvature N = a/sqrt(1 - e² sin² φ).
		double nRad = equatorRadius / Math.sqrt(1.0 - dpwr(eccentricity * sinp, 2));
		double arcLen = len_lon(phy);

		// x starts at the meridian arc from the equator. term is carried forward and multiplied by
		// dr²cos²φ each step, so the four additions use N sin φ cos^(2k-1) φ dr^(2k) for k = 1..4.
		double x = arcLen;
		double term = nRad * sinp * dr2 * cosp;
		x += term / 2.0;
		term *= dr2 * cos2;
		x += term * ((5.0 - tan2) + 9.0 * iita2 + 4.0 * (iita2 * iita2)) / 24.0;
		term *= dr2 * cos2;
		x += term * ((61.0 - 58.0 * tan2 + tan4) + 270.0 * iita2 - 330.0
				* iita2 * tan2)
				/ 720.0;
		term *= dr2 * cos2;
		x += term * ((1385.0 - 3111.0 * tan2 + 543.0 * tan4) - tan6) / 40320.0;
		// y restarts from N cos φ dr and adds the terms N cos^(2k+1) φ dr^(2k+1) for k = 1..3.
		term = nRad * dr * cosp;
		double y = term;
		term *= dr2 * cos2;
		y += term * ((1.0 - tan2) + iita2) / 6.0;
		term *= dr2 * cos2;
		y += term * ((5.0 - 18.0 * tan2 + tan4) + 14.0 * iita2 - 58.0 * iita2
				* tan2)
				/ 120.0;
		term *= dr2 * cos2;
		y += term * ((61.0 - 479.0 * tan2 + 179.0 * tan4) - tan6) / 5040.0;

		// Easting goes to index 0 and northing to index 1. Example: at the center itself dr = 0
		// and arcLen = centerArcLen, so xy = (0, 0).
		xy[1] = x - centerArcLen;
		xy[0] = y;
	}

	// 子午線弧長
	private double len_lon(double phy) {
		// kd cancels, so the result is a·(E(φ) - e² sin φ cos φ/W), with W = sqrt(1 - e² sin² φ)
		// and E from elps2. This equals the meridian arc a(1 - e²)∫W⁻³dφ from the equator; φ = 0
		// gives 0.
		double kd = 1.0 - eccentricity * eccentricity;
		double e2 = elps2(phy, eccentricity);
		double len = 1.0 / kd
				* (e2 - (eccentricity * eccentricity)
						* Math.sin(phy * 2.0) / 2.0
						/ Math.sqrt(1.0 - dpwr(eccentricity * Math.sin(phy), 2)));
		return len * equatorRadius * kd;
	}

	// 子午線弧長計算用の離心率による級数展開
	private double elps2(double phy, double k) {
		double value;
		value = phy;
		int nu, nd;
		nu = 1;
		nd = 2;
		// Series E(φ) ≈ φ - (k²/2)∫sin² - (k⁴/8)∫sin⁴ - (k⁶/16)∫sin⁶, truncated after k⁶. nu/nd
		// step through 1/2, 1/8 and 3/48. Each product is already a double before "/ nd", so no
		// integer division occurs.
		value = value - dpwr(k, 2) * sin2px(1, phy) * nu / nd;
		nd = nd * 4;
		value = value - dpwr(k, 4) * sin2px(2, phy) * nu / nd;
		nu = nu * 3;
		nd = nd * 6;
		value = value - dpwr(k, 6) * sin2px(3, phy) * nu / nd;

		return (value);
	}

	// y = sin2px(p,x) は sin^(2p) の 0 から x までの積分
	// y = (2x - sin2x)/4 if p = 1
	private double sin2px(int p, double x) {
		int r;
		double c;
		double sum;

		if (p == 0)
			return (x);

		// Uses ∫₀ˣ sin^(2p) = [C(2p,p)x + Σ(-1)^(p-r) C(2p,r) sin(2(p-r)x)/(p-r)]/4^p. The loop
		// supplies the sign (-1)^r and the branch on the parity of p supplies the rest. Example
		// for p = 2: sum = sin4x/2 - 4 sin2x and c = 6x, giving (6x - 4 sin2x + sin4x/2)/16.
		int p2 = p * 2;
		sum = 0.0;
		for (r = 0; r < p; r++) {
			int nn;
			nn = ncr(p2, r);
			c = nn * (Math.sin(2 * (p - r) * x)) / (p - r);
			if (r % 2 == 0)
				sum = sum + c;
			else
				sum = sum - c;
		}
		c = ncr(p2, p) * x;
		double res;
		if (p % 2 == 0)
			res = (sum + c) / pwr(2, p2);
		else
			res = (-1.0 * (sum - c)) / pwr(2, p2);

		return (res);
	}

	// 二項係数
	// n C r = n! / (r! (n-r)!)
	private int ncr(int n, int r) {
		int i;
		int ncr;

		// Multiplies by a falling n and divides by a falling rr in integer arithmetic. For the
		// pairs sin2px passes (2p, r) with p ≤ 3, every step divides exactly; e.g. ncr(6,3): 6/3 =
		// 2, 2·5/2 = 5, 5·4/1 = 20.
		ncr = 1;
		if (n == 0 || r == 0 || r == n)
			return ncr;

		int rr = r;
		for (i = 0; i < r; i++) {
			ncr *= n;
			ncr /= rr;
			n--;
			rr--;
		}
		return ncr;
	}

	// 累乗 r**n
	private int pwr(int r, int n) {
		int i;
		// sin2px uses this to get 4^p as pwr(2, 2p), e.g. pwr(2, 6) = 64; n = 0 returns 1.
		int p2 = 1;
		for (i = 0; i < n; i++)
			p2 = p2 * r;
		return (p2);
	}

	private double dpwr(double r, int n) {
		int i;
		double p2 = 1;
		for (i = 0; i < n; i++)
			p2 = p2 * r;
		return (p2);
	}

	// 大円距離
	public double delta(double lat1, double lon1, double lat2, double lon2) {
		// The longitude difference is rescaled by tanScale/sinScale and then fed to the spherical
		// law of cosines on colatitudes. The angle becomes a length on a sphere of radius
		// centerRadius. Identical points give acos(1) = 0.
		double phy = tanScale * (lon2 - lon1) * DEG_TO_RAD / sinScale;

		double tht1 = (90 - lat1) * DEG_TO_RAD;
		double tht2 = (90 - lat2) * DEG_TO_RAD;
		double delta = Math.acos(Math.cos(tht1) * Math.cos(tht2)
				+ Math.sin(tht1) * Math.sin(tht2) * Math.cos(phy));
		return delta * centerRadius;
	}
	
	// 平面位置座標へ変換  deg[0] = lat, deg[1] = lon
	public void deg_to_x1(double[] deg, double[] x) {
		// Longitude offset mapped through tan φ' = (tanScale/sinScale)·tan Δλ. For a center off
		// the poles sinScale is positive, so atan2 keeps phy within ±π/2.
		double phy = Math.atan2(tanScale * Math.tan((deg[1]-centerLon)*DEG_TO_RAD), sinScale);
		double tht = (90.0 - deg[0]) * DEG_TO_RAD;
		double s_tht = Math.sin(tht);
		double c_tht = Math.cos(tht);
		double s_phy = Math.sin(phy);
		double c_phy = Math.cos(phy);
		
		// delta is the angular distance from the center; xd and yd are the north and east
		// components of the direction to the point, so az is the azimuth clockwise from north.
		double delta = Math.acos(c_tht * cosCenterColat + s_tht * sinCenterColat * c_phy);
		double xd = c_tht * sinCenterColat - s_tht * cosCenterColat * c_phy;
		double yd = s_tht * s_phy;
		double az;
		// Pins az to 0 at the center itself and to exactly ±π/2 for points due east or west.
		if (Math.abs(xd) < 0.0000000001) {
			if (delta < 0.0000000001) az = 0.0;
			else if (yd > 0.0) az = HALF_PI;
			else az =  -1.0 * HALF_PI;
		} else {
			az = Math.atan2(yd, xd);
		}
		// Azimuthal-equidistant result: east in x[0] and north in x[1], at distance
		// centerRadius·delta. deg[2] is copied through, so both arrays need three elements.
		x[0] = centerRadius * delta * Math.sin(az);
		x[1] = centerRadius * delta * Math.cos(az);
		x[2] = deg[2];
	}
	
	// 平面位置座標から変換  deg[0] = lat, deg[1] = lon
	public void x_to_deg1(double[] x, double[] deg) {
		double phy;
		double tht;
		
		double delta = Math.sqrt(x[0] * x[0] + x[1] * x[1])/centerRadius;
		// x holds the arc length along the azimuth; the horizontal part is the radius times sin(delta).
		double az = Math.atan2(x[0], x[1]);
		// The direction is built with xd pointing south (hence the minus on the north part) and zd
		// along the center's vertical. The next three lines rotate by the center colatitude into
		// the frame whose z axis is the polar axis.
		double xd = -1.0 * centerRadius * Math.sin(delta) * Math.cos(az);
		double yd = centerRadius * Math.sin(delta) * Math.sin(az);
		double zd = centerRadius * Math.cos(delta);
		
		double xdd =   xd * cosCenterColat + zd * sinCenterColat;
		double zdd = - xd * sinCenterColat + zd * cosCenterColat;
		double ydd =  yd;

		tht = Math.atan2(Math.sqrt(xdd * xdd + ydd * ydd), zdd);
		deg[0] = 90.0 - tht/DEG_TO_RAD;
		// Inverts deg_to_x1's rescaling through tan Δλ = (sinScale/tanScale)·(ydd/xdd), which
		// keeps the result within 90° of centerLon.
		phy = Math.atan2(sinScale * ydd/xdd, tanScale);
		deg[1] = centerLon + phy / DEG_TO_RAD;
		deg[2] = x[2];
	}

	// 平面座標系を rad 座標系へ変換
	public void x_to_rad(double[] x0, double[] x1, int jd) {
		double r1, r;
		double x[] = new double[3];

		// jd is the start index of the three components in both arrays. x0 holds (east, north,
		// height); x1 receives (angle from the center's vertical, azimuth measured from south
		// toward east, distance from the sphere's center).
		int j1 = jd;
		int j2 = jd+1;
		int j3 = jd+2;
		// Frame with x south, y east and z up from the sphere's center; a point at the plane
		// origin with height 0 gets r = centerRadius.
		x[1] = x0[j1];
		x[0] = -x0[j2];
		x[2] = x0[j3] + centerRadius;

		r1 = x[0] * x[0] + x[1] * x[1];
		r = Math.sqrt(r1 + x[2] * x[2]);

		r1 = Math.sqrt(r1);
		x1[j1] = Math.atan2(r1, x[2]);
		// Near the vertical axis both components vanish, so the azimuth is fixed at 0; when only x
		// is near zero it is set to ±π/2.
		if (Math.abs(x[0]) < 1e-13) {
			if (Math.abs(x[1]) < 1e-13) {
				x1[j2] = 0.0;
			} else {
				if (x[1] > 0.0)
					x1[j2] = HALF_PI;
				else
					x1[j2] = -HALF_PI;
			}
		} else
			x1[j2] = Math.atan2(x[1], x[0]);

		x1[j3] = r;
	}

	public void rad_to_deg(double[] x0, double[] x1, int jd) {
		double r, x, y, z;
		double x2, z2;

		int j1 = jd;
		int j2 = jd+1;
		int j3 = jd+2;
		
		// Back to Cartesian in the center frame, then rotated by the center colatitude so that z2
		// runs along the polar axis; the latitude is atan2(z2, horizontal distance) in degrees.
		double s_tht = Math.sin(x0[j1]);
		x = x0[j3] * s_tht * Math.cos(x0[j2]);
		y = x0[j3] * s_tht * Math.sin(x0[j2]);
		z = x0[j3] * Math.cos(x0[j1]);

		x2 = x * cosCenterColat + z * sinCenterColat;
		z2 = -x * sinCenterColat + z * cosCenterColat;
		r = Math.sqrt(x2 * x2 + y * y);
		// On the polar axis the horizontal distance vanishes and the latitude is set to 90
		// directly.
		if (Math.abs(r) < 1e-13) {
			x1[j1] = 90.0;
		} else
			x1[j1] = Math.atan2(z2, r) / DEG_TO_RAD;

		// Same inverse longitude rescaling as x_to_deg1; x1[j3] becomes the height above the
		// sphere of radius centerRadius.
		double phy = Math.atan2(sinScale * y/x2, tanScale);
		x1[j2] = centerLon + phy / DEG_TO_RAD;
		x1[j3] = x0[j3] - centerRadius;
	}

	public void rad_to_x(double[] x0, double[] x1, int jd) {
		int j1 = jd;
		int j2 = jd+1;
		int j3 = jd+2;
		// Inverse of x_to_rad: north = -(south component) goes to j2, east to j1, and the height
		// above the plane at the center to j3.
		double s_tht = Math.sin(x0[j1]);
		x1[j2] = -x0[j3] * s_tht * Math.cos(x0[j2]);
		x1[j1] = x0[j3] * s_tht * Math.sin(x0[j2]);
		x1[j3] = x0[j3] * Math.cos(x0[j1]) - centerRadius;
	}

	public void deg_to_rad(double[] x0, double[] x1, int jd) {
		int j1 = jd;
		int j2 = jd+1;
		int j3 = jd+2;
		
		// Same longitude rescaling as deg_to_x1. x, y, z form the point's unit direction in the
		// frame with z along the center's vertical and x pointing south; for the center itself
		// this gives (0, 0, 1).
		double phy = Math.atan2(tanScale * Math.tan((x0[j2]-centerLon)*DEG_TO_RAD), sinScale);
		double tht = (90.0 - x0[j1]) * DEG_TO_RAD;
		double s_tht = Math.sin(tht);
		double c_tht = Math.cos(tht);
		double s_phy = Math.sin(phy);
		double c_phy = Math.cos(phy);

		double x = s_tht * c_phy * cosCenterColat - c_tht * sinCenterColat;
		double y = s_tht * s_phy;
		double z = s_tht * c_phy * sinCenterColat + c_tht * cosCenterColat;

		// z near zero means the point is 90° from the center, so θ is set to π/2.
		if (Math.abs(z) < 1e-13)
			x1[j1] = HALF_PI;
		else
			x1[j1] = Math.atan2(Math.sqrt(x * x + y * y), z);

		if (Math.abs(x) < 1e-13) {
			if (Math.abs(y) < 1e-13) {
				x1[j2] = 0.0;
			} else {
				if (y > 0.0)
					x1[j2] = HALF_PI;
				else
					x1[j2] = -HALF_PI;
			}
		} else
			x1[j2] = Math.atan2(y, x);
		// The distance from the sphere's center is centerRadius plus the height taken from x0[j3].
		x1[j3] = centerRadius + x0[j3];

	}

	public void deg_to_x(double[] x0, double[] x1, int jd) {
		// x2 has four slots and is indexed at jd..jd+2, so jd must be 0 or 1, and x0 and x1 need
		// jd + 3 elements. Example: the center with height 0 goes to (0, 0, centerRadius) in rad
		// form and then to (0, 0, 0).
		double[] x2 = new double[4];
		deg_to_rad(x0, x2, jd);
		rad_to_x(x2, x1, jd);
	}

	public void x_to_deg(double[] x0, double[] x1, int jd) {
		double[] x2 = new double[4];
		x_to_rad(x0, x2, jd);
		rad_to_deg(x2, x1, jd);
	}

}
