package com.caldalio.umabase.util;

/**
 * An URL with its timestamp. The CachedURL supports its encoding as a String
 * to store it in persistent data. It could be used to validate a cached image
 * by comparing the URL stored together with the cached bitmap with this one and
 * validating the TS of the cached image
 *
 */
@SuppressWarnings("javadoc")
public class CachedURL {
    private final String url;
    private final long ts;

    private final int checksum;

    /**
     * Constructor
     * @param url
     *      the URL
     * @param ts
     */
    public CachedURL(String url, long ts) {
        super();
        this.url = url;
        this.ts = ts;
        this.checksum = _calcCheckSum(this.url, this.ts);
    }

    /**
     * The checksum is String.hashCode of "[" + url + ts + "]", e.g. url "a" and ts 5 hash "[a5]".
     * It detects altered stored text but is not cryptographic. A null url hashes as "null".
     */
    private static int _calcCheckSum(String url, long ts) {
        String originalKey = "[" + url + ts + "]";
        int checksum = originalKey.hashCode();

        return checksum;
    }

    public String getUrl() {
        return url;
    }

    public long getTs() {
        return ts;
    }

    /**
     * Encodes this CachedURL as a String. Next methods can be used to encode/decode
     * the CacheURL.
     *     - {@link #encode()}
     *     - {@link #decode(String)}
     *
     * @return
     *      the String with this CachedURL
     */
    public String encode() {
        // The field order ts, url, checksum must match the indices read in decode.
        return StringUtils.encodeArray(
                new String[] {
                        Long.toString(this.ts),
                        this.url,
                        Integer.toString(this.checksum)
                }
        );
    }

    /**
     * Build a ChachedURL from its encoded representation. Returns null if the specified
     * encoded param is null, empty or not a valid encoded CacheURL
     *
     * @param s
     *      the String with the encoded CacheURL
     *
     * @return
     *      the CacheURL build from its encoded form or null if the String does not
     *      represent a valid encode form
     */
    public static CachedURL decode(String s) {
        CachedURL result = null;

        if (s!=null && s.length()>0) {
            String[] components = StringUtils.decodeArray(s);
            if (components!=null && components.length==3) {
                // Malformed numbers, a wrong component count or a checksum mismatch
                // yield null.
                long ts;
                int checksum;
                try {
                    ts = Long.parseLong(components[0]);
                    checksum = Integer.parseInt(components[2]);
                } catch (NumberFormatException e) {
                    return null;
                }
                String url = components[1];

                int checksum2 = _calcCheckSum(url, ts);
                if (checksum == checksum2) {
                    result = new CachedURL(url, ts);
                }
            }
        }

        return result;
    }
}
