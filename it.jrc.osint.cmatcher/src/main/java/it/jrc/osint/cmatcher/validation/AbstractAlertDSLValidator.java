package it.jrc.osint.cmatcher.validation;

import it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.validation.AbstractDeclarativeValidator;

/**
 * This class contains a method that registers all EPackages associated with this language.
 */
public class AbstractAlertDSLValidator extends AbstractDeclarativeValidator {

	/**
	 * Only AlertDSLPackage is registered, so checks in subclasses run only on objects of that
	 * package.
	 */
	@Override
	protected List<EPackage> getEPackages() {
	    List<EPackage> result = new ArrayList<EPackage>();
	    result.add(AlertDSLPackage.eINSTANCE);
	    return result;
	}
}
