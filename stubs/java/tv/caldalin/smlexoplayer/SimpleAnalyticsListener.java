// Stand-in for the maker's tv.caldalin.smlexoplayer.SimpleAnalyticsListener: an analytics listener
// to extend, overriding only the events wanted.
package tv.caldalin.smlexoplayer;

public class SimpleAnalyticsListener implements AnalyticsListener {
}
