package com.syrorio.jbroker.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * One installed licence: the descriptor "platform/product/version/licensee/date" and the licence
 * string signed for it. The date is "forever" or yyyy-MM-dd. The number of units and the host
 * are held inside the signed licence string, which this build cannot read: they show as none and
 * any host.
 */
public class License {

    private String _platform;
    private String _product;
    private double _version;
    private String _licensee;
    private String _date;
    private String _key;

    public License(String descriptor, String key) {
        StringTokenizer st = new StringTokenizer(descriptor, "/");
        _platform = st.nextToken();
        _product = st.nextToken();
        _version = Double.parseDouble(st.nextToken());
        _licensee = st.nextToken();
        _date = st.nextToken();
        _key = key;
    }

    public String productName() {
        return _product;
    }

    public double productVersion() {
        return _version;
    }

    public String expirationDateStr() {
        return _date;
    }

    /**
     * The expiry date; a date that cannot be read counts as long expired.
     */
    public Calendar expirationDate() {
        Calendar c = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            c.setTime(f.parse(_date));
        } catch (Exception e) {
            c.setTimeInMillis(0);
        }
        return c;
    }

    public int getNumberOfUnits() {
        return 0;
    }

    public String getHostIPAddress() {
        return "0.0.0.0";
    }
}
