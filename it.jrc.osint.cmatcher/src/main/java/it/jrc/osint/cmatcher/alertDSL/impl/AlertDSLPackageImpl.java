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

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class AlertDSLPackageImpl extends EPackageImpl implements AlertDSLPackage {
	private EClass modelEClass = null;

	private EClass alertEClass = null;

	private EClass patternSectionEClass = null;

	private EClass patternWeightTypeEClass = null;

	private EClass combinationSectionEClass = null;

	private EClass combinationTypeEClass = null;

	private EClass orTypeEClass = null;

	private EClass notTypeEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#eNS_URI
	 * @see #init()
	 * @generated
	 */
	private AlertDSLPackageImpl() {
		super(eNS_URI, AlertDSLFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static AlertDSLPackage init() {
		if (isInited) return (AlertDSLPackage)EPackage.Registry.INSTANCE.getEPackage(AlertDSLPackage.eNS_URI);

		// Obtain or create and register package
		AlertDSLPackageImpl theAlertDSLPackage = (AlertDSLPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof AlertDSLPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new AlertDSLPackageImpl());

		isInited = true;

		// Create package meta-data objects
		theAlertDSLPackage.createPackageContents();

		// Initialize created meta-data
		theAlertDSLPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theAlertDSLPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put(AlertDSLPackage.eNS_URI, theAlertDSLPackage);
		return theAlertDSLPackage;
	}

	public EClass getModel() {
		return modelEClass;
	}

	public EReference getModel_Alerts() {
		return (EReference)modelEClass.getEStructuralFeatures().get(0);
	}

	public EClass getAlert() {
		return alertEClass;
	}

	public EAttribute getAlert_Id() {
		return (EAttribute)alertEClass.getEStructuralFeatures().get(0);
	}

	public EReference getAlert_PatternSection() {
		return (EReference)alertEClass.getEStructuralFeatures().get(1);
	}

	public EReference getAlert_CombinationSection() {
		return (EReference)alertEClass.getEStructuralFeatures().get(2);
	}

	public EClass getPatternSection() {
		return patternSectionEClass;
	}

	public EAttribute getPatternSection_Threshold() {
		return (EAttribute)patternSectionEClass.getEStructuralFeatures().get(0);
	}

	public EReference getPatternSection_Patterns() {
		return (EReference)patternSectionEClass.getEStructuralFeatures().get(1);
	}

	public EClass getPatternWeightType() {
		return patternWeightTypeEClass;
	}

	public EAttribute getPatternWeightType_Pattern() {
		return (EAttribute)patternWeightTypeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getPatternWeightType_Weight() {
		return (EAttribute)patternWeightTypeEClass.getEStructuralFeatures().get(1);
	}

	public EClass getCombinationSection() {
		return combinationSectionEClass;
	}

	public EReference getCombinationSection_Combination() {
		return (EReference)combinationSectionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getCombinationType() {
		return combinationTypeEClass;
	}

	public EAttribute getCombinationType_Proximity() {
		return (EAttribute)combinationTypeEClass.getEStructuralFeatures().get(0);
	}

	public EReference getCombinationType_Ors() {
		return (EReference)combinationTypeEClass.getEStructuralFeatures().get(1);
	}

	public EReference getCombinationType_Not() {
		return (EReference)combinationTypeEClass.getEStructuralFeatures().get(2);
	}

	public EClass getOrType() {
		return orTypeEClass;
	}

	public EAttribute getOrType_Patterns() {
		return (EAttribute)orTypeEClass.getEStructuralFeatures().get(0);
	}

	public EClass getNotType() {
		return notTypeEClass;
	}

	public EAttribute getNotType_Patterns() {
		return (EAttribute)notTypeEClass.getEStructuralFeatures().get(0);
	}

	public AlertDSLFactory getAlertDSLFactory() {
		return (AlertDSLFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		modelEClass = createEClass(MODEL);
		createEReference(modelEClass, MODEL__ALERTS);

		alertEClass = createEClass(ALERT);
		createEAttribute(alertEClass, ALERT__ID);
		createEReference(alertEClass, ALERT__PATTERN_SECTION);
		createEReference(alertEClass, ALERT__COMBINATION_SECTION);

		patternSectionEClass = createEClass(PATTERN_SECTION);
		createEAttribute(patternSectionEClass, PATTERN_SECTION__THRESHOLD);
		createEReference(patternSectionEClass, PATTERN_SECTION__PATTERNS);

		patternWeightTypeEClass = createEClass(PATTERN_WEIGHT_TYPE);
		createEAttribute(patternWeightTypeEClass, PATTERN_WEIGHT_TYPE__PATTERN);
		createEAttribute(patternWeightTypeEClass, PATTERN_WEIGHT_TYPE__WEIGHT);

		combinationSectionEClass = createEClass(COMBINATION_SECTION);
		createEReference(combinationSectionEClass, COMBINATION_SECTION__COMBINATION);

		combinationTypeEClass = createEClass(COMBINATION_TYPE);
		createEAttribute(combinationTypeEClass, COMBINATION_TYPE__PROXIMITY);
		createEReference(combinationTypeEClass, COMBINATION_TYPE__ORS);
		createEReference(combinationTypeEClass, COMBINATION_TYPE__NOT);

		orTypeEClass = createEClass(OR_TYPE);
		createEAttribute(orTypeEClass, OR_TYPE__PATTERNS);

		notTypeEClass = createEClass(NOT_TYPE);
		createEAttribute(notTypeEClass, NOT_TYPE__PATTERNS);
	}

	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Initialize classes and features; add operations and parameters
		initEClass(modelEClass, Model.class, "Model", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getModel_Alerts(), this.getAlert(), null, "alerts", null, 0, -1, Model.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(alertEClass, Alert.class, "Alert", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getAlert_Id(), ecorePackage.getEString(), "id", null, 0, 1, Alert.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getAlert_PatternSection(), this.getPatternSection(), null, "patternSection", null, 0, 1, Alert.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getAlert_CombinationSection(), this.getCombinationSection(), null, "combinationSection", null, 0, -1, Alert.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(patternSectionEClass, PatternSection.class, "PatternSection", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPatternSection_Threshold(), ecorePackage.getEInt(), "threshold", null, 0, 1, PatternSection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getPatternSection_Patterns(), this.getPatternWeightType(), null, "patterns", null, 0, -1, PatternSection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(patternWeightTypeEClass, PatternWeightType.class, "PatternWeightType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPatternWeightType_Pattern(), ecorePackage.getEString(), "pattern", null, 0, 1, PatternWeightType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPatternWeightType_Weight(), ecorePackage.getEString(), "weight", null, 0, 1, PatternWeightType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(combinationSectionEClass, CombinationSection.class, "CombinationSection", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getCombinationSection_Combination(), this.getCombinationType(), null, "combination", null, 0, 1, CombinationSection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(combinationTypeEClass, CombinationType.class, "CombinationType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCombinationType_Proximity(), ecorePackage.getEInt(), "proximity", null, 0, 1, CombinationType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCombinationType_Ors(), this.getOrType(), null, "ors", null, 0, -1, CombinationType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCombinationType_Not(), this.getNotType(), null, "not", null, 0, 1, CombinationType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(orTypeEClass, OrType.class, "OrType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOrType_Patterns(), ecorePackage.getEString(), "patterns", null, 0, -1, OrType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(notTypeEClass, NotType.class, "NotType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNotType_Patterns(), ecorePackage.getEString(), "patterns", null, 0, -1, NotType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource(eNS_URI);
	}

} //AlertDSLPackageImpl
