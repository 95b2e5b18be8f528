/*
 * Holder for a stream URL with its format, bitrate and signature; toString labels the values with
 * m-prefixed names that differ from the field names.
 */
package cn.zenrevik.mingxi.model;

public class SongUrl {
    public String url;
    public String format;
    public int bitrate;
    public String signature;

    @Override
    public String toString() {
        final String _URL = "mUrl= " + url + " ; ";
        final String _FORMAT = "mFormat= " + format + " ;";
        final String _BITRATE = "mBitrate= " + bitrate + " ;";
        final String _SIG = "mSig= " + signature + " ;";
        return _URL + _FORMAT + _BITRATE + _SIG;
    }
}
