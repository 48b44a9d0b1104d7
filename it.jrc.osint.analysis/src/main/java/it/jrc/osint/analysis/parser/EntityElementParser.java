/*
 * Turns an element into an entity and a set of text positions, and stores them in a
 * caller-supplied result. parseElement first checks the element with isEntityElement, marking the
 * result as cancelled when the element is null or not accepted. Accepted elements then go through
 * parseEntity, which builds the entity from the attributes, and parseTextPosition, which turns the
 * position list into positions.
 */
package it.jrc.osint.analysis.parser;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import gnu.trove.set.hash.THashSet;

import it.jrc.osint.analysis.ElementParsingResult;
import it.jrc.osint.analysis.relation.EntityTextPosition;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.rss.SimpleAttribute;
import it.jrc.rss.SimpleElement;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class EntityElementParser {
	private static final Logger log = LogManager.getLogger(EntityElementParser.class.getName());
	/**
	 * Built once in the constructor. Automaton.run matches the whole name, so only "emm:georss" is
	 * accepted.
	 */
	private Automaton geoTagMatcher;
	
	public EntityElementParser() {
		RegExp r = new RegExp("emm:(georss)");
		geoTagMatcher = r.toAutomaton();
	}
	
	/**
	 * The result keeps its OK status on success. An IllegalArgumentException from isEntityElement
	 * or a NumberFormatException from a non-numeric id is not caught here and reaches the caller.
	 */
	public ElementParsingResult parseElement(SimpleElement se, ElementParsingResultImpl epr) throws ParseException {
		if (se == null) {
			epr.setStatus(OperationStatus.CANCEL_STATUS);
			return epr;
		}
		if (!this.isEntityElement(se)) {
			epr.setStatus(OperationStatus.CANCEL_STATUS);
			return epr;
		}
		
		Entity parsedEntity = parseEntity(se);
		epr.setEntity(parsedEntity);
		epr.setEntityTextPositions(this.parseTextPosition(se));
		return epr;
	}
	
	/**
	 * An "emm:entity" element needs type "p" or "o". Other entity types fall through to the later
	 * checks and end up false. An "emm:custom" element needs any non-null type.
	 */
	public boolean isEntityElement(SimpleElement se) {
		String elementName = se.getName();
		if ((elementName == null) || ("".equals(elementName)))
			throw new IllegalArgumentException("Invalid SimpleElement instance");

		if (elementName.equals("emm:entity")) {
			String type = se.getAttributeValue("type");
			if ((type == null) || ("".equals(type))) {
				throw new IllegalArgumentException("Invalid entity type");
			}
			if (type.equals("p")) {
				return true;
			}
			if (type.equals("o")) {
				return true;
			}
		}

		if (elementName.equals("emm:custom")) {
			String type = se.getAttributeValue("type");
			if (type != null) {
				return true;
			}
		}

		if (elementName.equals("emm:guess")) {
			return true;
		}

		if (this.geoTagMatcher.run(elementName)) {
			return true;
		}
		return false;
	}
	
	private Entity parseEntity(SimpleElement se) {
		String elementName = se.getName();
		// get the id
		String profileId = null;
		SimpleAttribute idAttr = se.getAttribute("id");
		if ((idAttr == null) || ("".equals(idAttr.value))) {
			log.warn("parseEntity: SimpleElement with name: " + elementName
					+ " contains no id for entity" + se.toString());
			// Without an id, a random numeric id is made from a UUID hash. It may be negative, for
			// example "-1234", which Long.parseLong still accepts.
			profileId = Integer.toString(UUID.randomUUID().hashCode());
		} else {
			profileId = idAttr.value;
		}
		Entity parsedEntity = new Entity(Long.parseLong(profileId));
		
		// A georss element gets type "t". If the element also has a "type" attribute, the loop
		// below overwrites it.
		if (elementName.equals("emm:georss")) {
			parsedEntity.setField("type", "t");
		}

		List<SimpleAttribute> attributes = se.getAttributes();
		
		for (SimpleAttribute sa : attributes) {
			if ("id".equals(sa.name))
				continue;
			parsedEntity.setField(sa.name, sa.value);
		}
		
		return parsedEntity;

	}
	
	private Set<EntityTextPosition> parseTextPosition(SimpleElement se) throws ParseException {
		Set<EntityTextPosition> tpSet = new THashSet<EntityTextPosition>();	
		// "pos" takes precedence. "charpos" is read only when "pos" is absent.
		String posStr = se.getAttributeValue("pos");
		if (posStr == null)
			posStr = se.getAttributeValue("charpos");
		
		if (posStr == null) {
			log.error("Could not parse pos from SimpleElement " + se.toString());
			return tpSet;
		}
		
		int[] positions = toIntArray(posStr);

		String foundText = se.getValue();
		// Every position shares the length of the element's text, so value "Rome" with pos "12,40"
		// gives (12,4) and (40,4).
		int posLength = foundText.length();
		for (int foundPos : positions) {
			tpSet.add(new EntityTextPosition(foundPos, posLength));
		}
		return tpSet;
	}
	
	private int[] toIntArray(String str) throws ParseException {
		if (str == null)
			return new int[0];
		if ("".equals(str))
			return new int[0];
		try
        {
            // use comma as separator
            String[] intParts = str.split(",");
            int[] results = null;
            if ("".equals(intParts[intParts.length - 1])) {
            	results = new int[intParts.length - 1];
            }
            // This allocation is the one used. Empty parts are skipped, and copyOf trims the array
            // to the count actually filled, so "12,,40" gives [12,40].
            results = new int[intParts.length];
            int index = 0;
            for (String part : intParts) {
            	if ("".equals(part))
            		continue;
            	results[index++] = Integer.parseInt(part);
            }
            return Arrays.copyOf(results, index);
        } catch(Throwable t) {
        	throw new ParseException("Failed to parse to int array", t);
        }

	}

}
