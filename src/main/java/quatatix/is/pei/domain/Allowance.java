/*
 * Serializable holder for two allowance amounts and a barcode string; reading the barcode also
 * rewrites the stored field, so later reads see the cleaned value.
 */
package quatatix.is.pei.domain;

import java.io.Serializable;

public class Allowance implements Serializable {

    private double maxAllowance;
    private double netAllowance;
    private String barcode;

    public double getNetAllowance() {
        return netAllowance;
    }

    public void setNetAllowance(double netAllowance) {
        this.netAllowance = netAllowance;
    }

    public double getMaxAllowance() {
        return maxAllowance;
    }

    public void setMaxAllowance(double maxAllowance) {
        this.maxAllowance = maxAllowance;
    }

    public String getBarcode() {

        if(barcode != null){
            // Removes one leading and one trailing double quote, then every newline; a null
            // barcode is returned unchanged.
            barcode = barcode.replaceAll("^\"|\"$", "");
            barcode = barcode.replace("\n", "");
        }
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

}
