/*
 * Stand-in for the outside library it.jrc.alert (EMM alert matching), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.alert;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the alerts read from alert-definition XML files (the format the AlertDSL generator
 * writes: alertInfo/alerts/alert[@id]/definition/{words[@threshold]/word/{pattern,weight},
 * mustContain/combination[@proximity]/{or/pattern*, not/pattern*}}) and scores texts against them.
 */
public class AlertManager {

	private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}_%*'\\-]+");

	private final List<Alert> alerts = new ArrayList<Alert>();

	/**
	 * Loads every *.xml file of the folder. Returns false when the folder cannot be listed; a file
	 * that is not an alert definition is skipped.
	 */
	public boolean alertInit(String folderPath) {
		File[] files = folderPath == null ? null : new File(folderPath).listFiles();
		if (files == null) return false;
		for (File f : files) {
			if (!f.isFile() || !f.getName().toLowerCase().endsWith(".xml")) continue;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = dbf.newDocumentBuilder().parse(f);
				NodeList nl = doc.getElementsByTagName("alert");
				for (int i = 0; i < nl.getLength(); i++) {
					alerts.add(Alert.fromElement((Element) nl.item(i)));
				}
			} catch (Exception e) {
				System.err.println("it.jrc.alert: skipped " + f + ": " + e);
			}
		}
		return true;
	}

	public int nAlerts() {
		return alerts.size();
	}

	/**
	 * Scans the text word by word; every alert with at least one pattern hit (a word pattern or
	 * a combination pattern) gets an AlertResult.
	 */
	public HashMap<Alert, AlertResult> filter(String text) {
		List<String> tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(text == null ? "" : text);
		while (m.find()) {
			tokens.add(m.group());
		}
		HashMap<Alert, AlertResult> result = new HashMap<Alert, AlertResult>();
		for (Alert alert : alerts) {
			AlertResult r = alert.score(tokens);
			if (r != null) result.put(alert, r);
		}
		return result;
	}
}
