/*
 * Maps an XML alert list, read through XStream, into objects: the root alertInfo element holds an
 * alerts list whose alert entries supply id, description, contact, category and class, exposed
 * through getters.
 */
package it.jrc.osint.cmatcher.internal;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("alertInfo")
public class Alerts {
	

	@XStreamAlias("alert")
	public class AlertOSINT implements Serializable {
		
		/**
		 * XStream reads id from an attribute of the alert element rather than from a child
		 * element.
		 */
		@XStreamAsAttribute
		private String id;
		
		private String description;
		private String contact;
		private String category;
		
		/**
		 * The XML element name is class, which Java cannot use as a field name.
		 */
		@XStreamAlias("class")
		private String classfield;
		
		/**
		 * Transient fields are skipped by XStream, so this stays null after reading.
		 */
		private transient String expires;
		private int maxArticles;
		
		@XStreamAlias("definition")
		private transient String definition;

		public String getId() {
			return this.id;
		}
		
		public String getDescription() {
			return description;
		}
		
		public String getCategory() {
			return category;
		}
		
		public String getClassfield() {
			return classfield;
		}
	};
	
	@XStreamAlias("alertInfo")
	private transient String alertInfo = "";
	
	@XStreamAlias("alerts")
	public List<AlertOSINT> alerts = new ArrayList<AlertOSINT>();

	public List<AlertOSINT> getAlerts() {
		return alerts;
	}
}
