/*
 * Parses an XML stream with the DOM parser and turns each Router or Device element into a
 * JSONObject of its attributes, collected in a JSONArray. Each public parse method builds the
 * document and hands the root element to its private reader; the two pairs differ only in tag name
 * and attribute keys.
 */
package com.evtatra.wifi.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseHelper {

	/**
	 * Returns null when the parser cannot be built, the XML is malformed or the stream fails, and
	 * the cause is only printed. An empty array means the XML parsed but held no Router elements.
	 */
	public static JSONArray parseRouters(InputStream inputStream) {
		JSONArray jsonArray = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			jsonArray = readRouters(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	private static JSONArray readRouters(Element root) {
		JSONArray jsonArray = new JSONArray();
		// getElementsByTagName matches at any depth below the root, in document order, so nested
		// Router elements are picked up too.
		NodeList nList = root.getElementsByTagName("Router");
		int len = nList.getLength();
		Element element;
		JSONObject jsonObject;
		for (int i = 0; i < len; i++) {
			element = (Element) nList.item(i);
			jsonObject = new JSONObject();
			try {
				// getAttribute returns an empty string for a missing attribute, so a router
				// without default_pwd still gets that key with an empty value.
				jsonObject.put("name", element.getAttribute("name"));
				jsonObject.put("default_name",
						element.getAttribute("default_name"));
				jsonObject.put("default_pwd",
						element.getAttribute("default_pwd"));
			} catch (JSONException e) {
			}
			// The object is appended even if a put failed, so each array index matches the index
			// of its element.
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	public static JSONArray parseDevices(InputStream inputStream) {
		JSONArray jsonArray = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			jsonArray = readDevices(root);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	private static JSONArray readDevices(Element root) {
		JSONArray jsonArray = new JSONArray();
		NodeList nList = root.getElementsByTagName("Device");
		int len = nList.getLength();
		Element element;
		JSONObject jsonObject;
		for (int i = 0; i < len; i++) {
			element = (Element) nList.item(i);
			jsonObject = new JSONObject();
			try {
				jsonObject.put("mac", element.getAttribute("mac"));
				jsonObject.put("company", element.getAttribute("company"));
				jsonObject.put("device", element.getAttribute("device"));
				jsonObject.put("type", element.getAttribute("type"));
			} catch (JSONException e) {
			}
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}
}
