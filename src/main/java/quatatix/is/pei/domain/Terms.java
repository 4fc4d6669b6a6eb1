package quatatix.is.pei.domain;

/**
 * A buyer's terms: the document as base64 in data, and its name.
 */
public class Terms {

    private String data;
    private String name;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
