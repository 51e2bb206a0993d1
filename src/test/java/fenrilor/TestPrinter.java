/*
 * Stands in for a printer during tests, rendering each printed page into an in-memory image that
 * tests can inspect. SERVICE is a dynamic proxy answering PrintService calls by method name, and
 * its createPrintJob hands out a DocPrintJob proxy whose print call feeds the document's Pageable
 * into print(). print() draws each page onto a white image from blankPage and collects it in the
 * shared static pages list, recording the last page format in format. Lookup offers SERVICE as the
 * only and default service, so printing code that asks PrintServiceLookup for services is given
 * this one.
 */
package fenrilor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;

/**
 * Test helper: a print service, found through PrintServiceLookup, that prints each page into an
 * image. The print dialog lists it beside any real printer.
 */
public class TestPrinter {
    /**
     * Shared by every job and never cleared in this class, so images from successive print calls
     * accumulate until a caller clears the list.
     */
    public static final List<BufferedImage> pages = new ArrayList<BufferedImage>();
    /**
     * Set before each page is drawn, so after print() stops early it holds the format of the index
     * that was refused, not of the last stored page.
     */
    public static PageFormat format;

    static final PrintService SERVICE = (PrintService) Proxy.newProxyInstance(
        TestPrinter.class.getClassLoader(), new Class<?>[] {PrintService.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                // Dispatch is by method name only, so overloads sharing a name get the same
                // answer.
                switch (m.getName()) {
                    case "getName": case "toString": return "test printer";
                    case "createPrintJob": return job(proxy);
                    case "getSupportedDocFlavors":
                        return new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
                    case "isDocFlavorSupported": return true;
                    case "getSupportedAttributeCategories": return new Class<?>[0];
                    case "getAttributes": return new HashPrintServiceAttributeSet();
                    // Identity comparison paired with a constant hashCode keeps equals and
                    // hashCode consistent for the single proxy instance.
                    case "equals": return proxy == args[0];
                    case "hashCode": return 1;
                    // Unlisted methods answer false when their return type is primitive boolean,
                    // because a proxy returning null for a primitive return type throws
                    // NullPointerException; every other method gets null.
                    default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            }
        });

    static DocPrintJob job(final Object service) {
        return (DocPrintJob) Proxy.newProxyInstance(TestPrinter.class.getClassLoader(),
            new Class<?>[] {DocPrintJob.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                    // A job reports the proxy that created it as its service; every call other
                    // than getPrintService and print returns null.
                    if (m.getName().equals("getPrintService")) return service;
                    // The cast assumes the document's print data is a Pageable; a bare Printable
                    // would fail with ClassCastException.
                    if (m.getName().equals("print")) print((Pageable) ((Doc) args[0]).getPrintData());
                    return null;
                }
            });
    }

    /** Prints pages until the printable has no more, at most three. */
    static void print(Pageable book) throws Exception {
        for (int i = 0; i < 3; i++) {
            format = book.getPageFormat(i);
            BufferedImage page = blankPage(format);
            // A page whose printable does not answer PAGE_EXISTS is dropped; for a two-page book,
            // indexes 0 and 1 are stored and index 2 ends the loop.
            if (book.getPrintable(i).print(page.createGraphics(), format, i) != Printable.PAGE_EXISTS) return;
            pages.add(page);
        }
    }

    public static BufferedImage blankPage(PageFormat f) {
        // Page size in points becomes pixels by truncation, one pixel per point, so a 612 by 792
        // point page gives a 612 by 792 image.
        BufferedImage page = new BufferedImage((int) f.getWidth(), (int) f.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        // A new TYPE_INT_RGB image starts all black, so it is painted white before the printable
        // draws on it.
        g.setColor(Color.white);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        return page;
    }

    public static class Lookup extends PrintServiceLookup {
        public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
            return new PrintService[] {SERVICE};
        }

        public PrintService[] getPrintServices() {
            return new PrintService[] {SERVICE};
        }

        public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
            // No multi-document services are offered; only single-document printing reaches
            // SERVICE.
            return new MultiDocPrintService[0];
        }

        public PrintService getDefaultPrintService() {
            return SERVICE;
        }
    }
}
