package jalriren.jetoon.Lib;

/**
 * Persian (Jalali) calendar read and shifted like a java.util.Calendar; icu4j does the work.
 */
public class PersianCalendar extends com.ibm.icu.util.PersianCalendar {

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }
}
