/*
 * Formats money amounts for one currency and keeps a static name-to-instance registry that holds
 * only EURO, filled when the class loads. Three DecimalFormat objects are built lazily on first
 * use under the instance lock and then reused: a grouped locale format with the configured
 * decimals, a grouped whole-number format, and an ungrouped format with a dot separator. The
 * format methods choose among them, and formatAsSimplifiedNumber drops the fraction when the
 * rounded amount has none.
 */
package com.caldalio.umabase.model.util;

import com.caldalio.umabase.util.FormatterUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class Currency {

    /**
     * Written only by the static block below; instances made through the public constructor are
     * not registered.
     */
    private static HashMap<String, Currency> currenciesMap = new HashMap<>(1);

    public static final Currency EURO = new Currency("\u20ac", 2, 100d, "EUR");
    static {
        currenciesMap.put(EURO.name, EURO);
    }
    public static Currency getCurrencyByName(String name){
        // Returns null for any name that is not registered.
        return currenciesMap.get(name);
    }

    private DecimalFormat format;
    private DecimalFormat nocentsformat;
    private DecimalFormat sysFormat;
    private final int decimals;

    private final String symbol;
    private final String name;
    /**
     * Stored as given and only returned by getMinValueDivisor; EURO uses 100.
     */
    private final double minValueDivisor ;

    public Currency(String symbol, int decimals, double minValueDivisor, String name){
        this.symbol = symbol;
        this.decimals = decimals;
        this.minValueDivisor = minValueDivisor;
        this.name = name;
    }

    /**
     * Synchronized because the cached object is created on the first call, and the default
     * locale's symbols are read only then. With 2 decimals, 1234.5 becomes 1,234.50 in an English
     * locale.
     */
    public synchronized DecimalFormat getDecimalFormat(){
        if ( this.format == null){
            String p = "";
            if ( decimals > 0 ){
                p = "#,##0."+ FormatterUtils.getRepeatedCharString('0', decimals);
            }else{
                p = "#,##0";
            }
            this.format = new DecimalFormat(p);
            this.format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.getDefault()));
        }
        return format;
    }

    public synchronized DecimalFormat getNoCentsDecimalFormat(){
        if ( this.nocentsformat == null){
            String p = "#,##0";
            this.nocentsformat = new DecimalFormat(p);
            this.nocentsformat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.getDefault()));
        }
        return nocentsformat;
    }

    /**
     * No grouping and always '.' as separator whatever the locale, so 1234.5 with 2 decimals
     * becomes 1234.50.
     */
    public synchronized DecimalFormat getSysDecimalFormat(){
        if ( this.sysFormat == null){
            String p = "";
            if ( decimals > 0 ){
                p = "0."+ FormatterUtils.getRepeatedCharString('0', decimals);
            }else{
                p = "0";
            }
            this.sysFormat = new DecimalFormat(p);
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            this.sysFormat.setDecimalFormatSymbols(dfs);
        }
        return sysFormat;
    }

    public String formatNumber(double n){
        return this.getDecimalFormat().format(n);
    }

    public String formatNumberWithSymbol(double n){
        // The symbol follows the number after a space.
        return this.getDecimalFormat().format(n)+" "+symbol;
    }

    public String formatNumberWithCurrencyName(double n){
        return this.getDecimalFormat().format(n)+" "+name;
    }
    public double getMinValueDivisor(){
        return this.minValueDivisor;
    }

    public String getSymbol(){
        return this.symbol;
    }

    public String formatAsSimplifiedNumber(double n){
        // With zero decimals the whole-number format is always used; otherwise 12.5 gives 12.50,
        // while 12.004 rounds to 12.00, has no cents and gives 12.
        if ( decimals > 0 && _hasCents(n)){
            return getDecimalFormat().format(n);
        }
        return getNoCentsDecimalFormat().format(n);
    }

    private boolean _hasCents(double n){
        // Rounds to the currency's decimals first, then subtracts the floor; for -3.25 the floor
        // is -4 and the difference 0.75, so negative amounts with cents count too.
        MathContext mc = new MathContext(decimals, RoundingMode.HALF_UP);
        BigDecimal real = BigDecimal.valueOf(n).setScale(decimals, RoundingMode.HALF_UP);
        return (real.subtract(real.setScale(0, RoundingMode.FLOOR), mc).doubleValue() > 0);
    }

    public String getName(){
        return name;
    }
}
