/*
 * Holds one option's name, value, tooltip comment, isFile code and hidden flag; the constructor
 * copies the three strings, so none may be null, and isEntry matches names exactly and
 * case-sensitively.
 */
package utility;

class OptionValue {

    public int entryNo;
    public String name;
    public String value;
    public int isFile;
    private boolean hidden;
    public String comment;

    public OptionValue(String defname, String inivalue, int deffile, boolean hdn, String tooltip) {
        name = new String(defname);
        value = new String(inivalue);
        comment = new String(tooltip);
        isFile = deffile;
        hidden = hdn;
    }

    public boolean isEntry(String temp) {
        if(name.compareTo(temp)==0) {
            return true;
        }
        return false;
    }

    public void setValue(String temp) {
        value = new String(temp);
    }

    public String getValue() {
        return value;
    }

    public boolean isHidden() {
        return hidden;
    }
}
