/*
 * Checks that oracle_timestamp_convert reads day, month name, two-digit year, a 12-hour clock with
 * PM and a fraction, with the zone not shifting the result.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class GetValueTest {

	@Test
	void monthNameTimestamps() throws Exception {
		assertEquals(Timestamp.valueOf("2020-01-02 13:02:03"),
				NdsGetValue.oracle_timestamp_convert("02-JAN-20 01.02.03.000000 PM +08:00"));
		assertEquals(Timestamp.valueOf("2021-12-15 13:30:45.123"),
				NdsGetValue.oracle_timestamp_convert("15-DEC-21 01.30.45.123000 PM ASIA/SHANGHAI"));
	}
}
