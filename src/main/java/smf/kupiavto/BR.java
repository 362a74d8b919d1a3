package smf.kupiavto;

/** The data-binding property ids of the app's @Bindable properties (what the data-binding compiler would generate). */
public class BR {
    public static final int _all = 0;
    public static final int status = 1;
}
