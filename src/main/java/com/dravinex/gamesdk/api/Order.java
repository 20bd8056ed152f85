/*
 * Converts lists of orders, each carrying one result string, to and from a small XML document.
 * writeToString builds an orders element with one order/result pair per entry, and getOrders reads
 * the same shape back from a UTF-8 stream. Reading back what writeToString produced returns the
 * orders in reverse of the list first passed in.
 */
package com.dravinex.gamesdk.api;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 用户订单类
 */
public class Order implements Serializable{

	private String result;

	private int status = 0xffffffff;

	public Order(String result) {
		super();
		this.result = result;
	}

	public Order() {
		super();
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * 将订单信息写入字符串（顺序会被反转）
	 * 
	 * @param orders
	 * @return
	 */
	public static String writeToString(List<Order> orders) throws Exception {
		// Reverses the caller's list in place, so it stays reversed after this returns and the XML
		// lists the last order first.
		Collections.reverse(orders);

		XmlSerializer s = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		s.setOutput(writer);
		// An empty list still yields a document holding an empty orders element, which getOrders
		// reads back as an empty list.
		s.startDocument("utf-8", true);
		s.startTag("", "orders");
		for (Order order : orders) {
			s.startTag("", "order");
			s.startTag("", "result");
			// A null result is written as empty text, so getOrders gives "" rather than null for
			// it.
			s.text(order.getResult() == null ? "" : order.getResult());
			s.endTag("", "result");
			s.endTag("", "order");
		}
		s.endTag("", "orders");
		s.endDocument();
		return writer.toString();
	}

	/**
	 * 从输入流解析订单信息
	 * 
	 * @param in
	 * @return
	 */
	public static List<Order> getOrders(InputStream in) throws Exception {
		List<Order> orders = new ArrayList<Order>();
		Order order = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int event = parser.getEventType();
		Log.i("orderlog", "getOrders 111");
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				Log.i("orderlog", "getOrders 222 start");
				if ("order".equals(parser.getName())) {
					Log.i("orderlog", "getOrders 222 name=" + parser.getName());
					// A new Order is made only on an order start tag, so a result element must sit
					// inside an order element.
					order = new Order();
				}else if ("result".equals(parser.getName())) {
					// nextText returns the element's text and leaves the parser on the result end
					// tag, which the next() call below then steps past.
					String str = parser.nextText();
					Log.i("orderlog", "getOrders 222 order="+str);
					order.setResult(str);
					Log.i("orderlog", "getOrders 222 order.result="+order.getResult());
					Log.i("orderlog", "getOrders 222 setResult="+str);
				}
				break;
			case XmlPullParser.END_TAG:
				Log.i("orderlog", "getOrders 222 end");
				String name = parser.getName();
				Log.i("orderlog", "getOrders 222 end name = "+name);
				if ("order".equals(name)) {
					Log.i("orderlog", "getOrders 222 end name equals ");
					// An order element with no result child is still added, with a null result.
					orders.add(order);
					Log.i("orderlog", "getOrders 222 orders = "+orders);
					order = null;
				}
				break;
			}
			event = parser.next();
		}
		Log.i("orderlog", "getOrders 333 orders = "+orders);
		return orders;
	}

}
