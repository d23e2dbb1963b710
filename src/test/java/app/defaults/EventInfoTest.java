package app.defaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventInfoTest {
    private static void assertTerm(EventInfo e, int term, int day, int minuteOfDay) {
        assertEquals(term, e.termIndex);
        assertEquals(day, e.day);
        int minutes = e.hour * 60 + e.minute;
        assertTrue("off by " + (minutes - minuteOfDay), Math.abs(minutes - minuteOfDay) <= 3);
    }

    @Test
    public void termsAtKnownInstantsInChinaTime() {
        EventInfo e = new EventInfo();
        e.setYearTerm(2024, 5);
        assertTerm(e, 5, 20, 11 * 60 + 6);
        e.setTerm(23);
        assertTerm(e, 23, 21, 17 * 60 + 20);
        // the month grid calls setTerm again on the term's day: it must not move on
        e.setTerm(23);
        assertTerm(e, 23, 21, 17 * 60 + 20);
        e.setYearTerm(2024, 0);
        assertTerm(e, 0, 6, 4 * 60 + 49);
    }
}
