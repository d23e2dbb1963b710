package app.defaults;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolarDateTest {
    @Test
    public void julianDayNumbersBothWays() {
        assertEquals(2451545, SolarDate.dayOf(2000, 1, 1));
        SolarDate d = new SolarDate(2460436);
        assertEquals("2024-5-5", d.year + "-" + d.month + "-" + d.day);
        assertEquals(0, d.getWeekDay());
        assertEquals(6, new SolarDate(2451545).getWeekDay());
        assertEquals(1900, SolarDate.yearOf(SolarDate.dayOf(1900, 12, 31)));
        assertEquals(SolarDate.dayOf(2024, 3, 1), SolarDate.dayOf(2024, 2, 30));
        assertEquals(28, SolarDate.daysInMonth(1900, 2));
        assertEquals(29, SolarDate.daysInMonth(2000, 2));
    }
}
