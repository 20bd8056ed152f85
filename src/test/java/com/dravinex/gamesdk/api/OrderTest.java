/*
 * Writes three orders with Order.writeToString and parses the UTF-8 bytes back with
 * Order.getOrders. The parsed list comes back in reverse order, the markup characters in a result
 * survive the round trip, and a null result is read back as an empty string.
 */
package com.dravinex.gamesdk.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Test
	public void writtenOrdersReadBackInReverseOrder() throws Exception {
		List<Order> orders = new ArrayList<Order>(Arrays.asList(
				new Order("first <&> order"), new Order(null), new Order("third")));
		String xml = Order.writeToString(orders);

		List<Order> read = Order.getOrders(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(3, read.size());
		assertEquals("third", read.get(0).getResult());
		assertEquals("", read.get(1).getResult());
		assertEquals("first <&> order", read.get(2).getResult());
	}
}
