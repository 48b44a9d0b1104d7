package it.jrc.osint.cmatcher.alertDSL.impl;

import it.jrc.osint.cmatcher.alertDSL.Alert;
import it.jrc.osint.cmatcher.alertDSL.AlertDSLFactory;
import it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage;
import it.jrc.osint.cmatcher.alertDSL.CombinationSection;
import it.jrc.osint.cmatcher.alertDSL.CombinationType;
import it.jrc.osint.cmatcher.alertDSL.Model;
import it.jrc.osint.cmatcher.alertDSL.NotType;
import it.jrc.osint.cmatcher.alertDSL.OrType;
import it.jrc.osint.cmatcher.alertDSL.PatternSection;
import it.jrc.osint.cmatcher.alertDSL.PatternWeightType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class AlertDSLFactoryImpl extends EFactoryImpl implements AlertDSLFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static AlertDSLFactory init() {
		try {
			AlertDSLFactory theAlertDSLFactory = (AlertDSLFactory)EPackage.Registry.INSTANCE.getEFactory("AlertDSL"); 
			if (theAlertDSLFactory != null) {
				return theAlertDSLFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new AlertDSLFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public AlertDSLFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case AlertDSLPackage.MODEL: return createModel();
			case AlertDSLPackage.ALERT: return createAlert();
			case AlertDSLPackage.PATTERN_SECTION: return createPatternSection();
			case AlertDSLPackage.PATTERN_WEIGHT_TYPE: return createPatternWeightType();
			case AlertDSLPackage.COMBINATION_SECTION: return createCombinationSection();
			case AlertDSLPackage.COMBINATION_TYPE: return createCombinationType();
			case AlertDSLPackage.OR_TYPE: return createOrType();
			case AlertDSLPackage.NOT_TYPE: return createNotType();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Model createModel() {
		ModelImpl model = new ModelImpl();
		return model;
	}

	public Alert createAlert() {
		AlertImpl alert = new AlertImpl();
		return alert;
	}

	public PatternSection createPatternSection() {
		PatternSectionImpl patternSection = new PatternSectionImpl();
		return patternSection;
	}

	public PatternWeightType createPatternWeightType() {
		PatternWeightTypeImpl patternWeightType = new PatternWeightTypeImpl();
		return patternWeightType;
	}

	public CombinationSection createCombinationSection() {
		CombinationSectionImpl combinationSection = new CombinationSectionImpl();
		return combinationSection;
	}

	public CombinationType createCombinationType() {
		CombinationTypeImpl combinationType = new CombinationTypeImpl();
		return combinationType;
	}

	public OrType createOrType() {
		OrTypeImpl orType = new OrTypeImpl();
		return orType;
	}

	public NotType createNotType() {
		NotTypeImpl notType = new NotTypeImpl();
		return notType;
	}

	public AlertDSLPackage getAlertDSLPackage() {
		return (AlertDSLPackage)getEPackage();
	}

	@Deprecated
	public static AlertDSLPackage getPackage() {
		return AlertDSLPackage.eINSTANCE;
	}

} //AlertDSLFactoryImpl
