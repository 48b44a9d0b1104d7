/*
 * Maps an XML document whose root is alertInfo, holding a list of alert elements, onto Java
 * objects through XStream annotations. Each alert exposes its id, description, category and class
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
         * The id is read from an attribute of the alert element, not from a child element.
         */
        @XStreamAsAttribute
        private String id;
        private String description;
        private String contact;
        private String category;
        /**
         * The XML element is named class, so it is held under a different Java field name.
         */
        @XStreamAlias("class")
        private String classfield;
        /**
         * XStream skips transient fields, so expires and definition are never filled from or
         * written to XML.
         */
        private transient String expires;
        private int maxArticles;
        @XStreamAlias("definition")
        private transient String definition;


        public String getId() {
            return this.id;
        }

        public String getDescription() {
            return this.description;
        }

        public String getCategory() {
            return this.category;
        }

        public String getClassfield() {
            return this.classfield;
        }
    }

    @XStreamAlias("alertInfo")
    private transient String alertInfo = "";
    @XStreamAlias("alerts")
    public List<AlertOSINT> alerts = new ArrayList();

    /**
     * Returns the live list, so changes made by callers alter this object.
     */
    public List<AlertOSINT> getAlerts() {
        return this.alerts;
    }
}
