package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>and each feature of each class</li>
 * </ul>
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLFactory
 */
public interface AlertDSLPackage extends EPackage
{
  /**
   * The package name.
   */
  String eNAME = "alertDSL";

  /**
   * The package namespace URI.
   */
  String eNS_URI = "AlertDSL";

  /**
   * The package namespace name.
   */
  String eNS_PREFIX = "alertDSL";

  /**
   * The singleton instance of the package.
   */
  AlertDSLPackage eINSTANCE = it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl.init();

  /**
   * The meta object id for the '{@link it.jrc.osint.cmatcher.alertDSL.Model <em>Model</em>}' class.
   * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getModel()
   */
  int MODEL = 0;

  /**
   * The feature id for the '<em><b>Alerts</b></em>' reference list.
   */
  int MODEL__ALERTS = 0;

  /**
   * The number of structural features of the '<em>Model</em>' class.
   */
  int MODEL_FEATURE_COUNT = 1;

  /**
   * The meta object id for the '{@link it.jrc.osint.cmatcher.alertDSL.Alert <em>Alert</em>}' class.
   * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getAlert()
   */
  int ALERT = 1;

  /**
   * The feature id for the '<em><b>Id</b></em>' attribute.
   */
  int ALERT__ID = 0;

  /**
   * The feature id for the '<em><b>Pattern Section</b></em>' reference.
   */
  int ALERT__PATTERN_SECTION = 1;

  /**
   * The feature id for the '<em><b>Combination Section</b></em>' reference list.
   */
  int ALERT__COMBINATION_SECTION = 2;

  /**
   * The number of structural features of the '<em>Alert</em>' class.
   */
  int ALERT_FEATURE_COUNT = 3;

  /**
   * The meta object id for the '{@link it.jrc.osint.cmatcher.alertDSL.PatternSection <em>Pattern Section</em>}' class.
   * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getPatternSection()
   */
  int PATTERN_SECTION = 2;

  /**
   * The feature id for the '<em><b>Threshold</b></em>' attribute.
   */
  int PATTERN_SECTION__THRESHOLD = 0;

  /**
   * The feature id for the '<em><b>Patterns</b></em>' reference list.
   */
  int PATTERN_SECTION__PATTERNS = 1;

  /**
   * The number of structural features of the '<em>Pattern Section</em>' class.
   */
  int PATTERN_SECTION_FEATURE_COUNT = 2;

  /**
   * The meta object id for the '{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType <em>Pattern Weight Type</em>}' class.
   * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getPatternWeightType()
   */
  int PATTERN_WEIGHT_TYPE = 3;

  /**
   * The feature id for the '<em><b>Pattern</b></em>' attribute.
   */
  int PATTERN_WEIGHT_TYPE__PATTERN = 0;

  /**
   * The feature id for the '<em><b>Weight</b></em>' attribute.
   */
  int PATTERN_WEIGHT_TYPE__WEIGHT = 1;

  /**
   * The number of structural features of the '<em>Pattern Weight Type</em>' class.
   */
  int PATTERN_WEIGHT_TYPE_FEATURE_COUNT = 2;

  /**
   * The meta object id for the '{@link it.jrc.osint.cmatcher.alertDSL.CombinationSection <em>Combination Section</em>}' class.
   * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getCombinationSection()
   */
  int COMBINATION_SECTION = 4;

  /**
   * The feature id for the '<em><b>Combination</b></em>' reference.
   */
  int COMBINATION_SECTION__COMBINATION = 0;

  /**
   * The number of structural features of the '<em>Combination Section</em>' class.
   */
  int COMBINATION_SECTION_FEATURE_COUNT = 1;

  /**
   * The meta object id for the '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType <em>Combination Type</em>}' class.
   * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getCombinationType()
   */
  int COMBINATION_TYPE = 5;

  /**
   * The feature id for the '<em><b>Proximity</b></em>' attribute.
   */
  int COMBINATION_TYPE__PROXIMITY = 0;

  /**
   * The feature id for the '<em><b>Ors</b></em>' reference list.
   */
  int COMBINATION_TYPE__ORS = 1;

  /**
   * The feature id for the '<em><b>Not</b></em>' reference.
   */
  int COMBINATION_TYPE__NOT = 2;

  /**
   * The number of structural features of the '<em>Combination Type</em>' class.
   */
  int COMBINATION_TYPE_FEATURE_COUNT = 3;

  /**
   * The meta object id for the '{@link it.jrc.osint.cmatcher.alertDSL.OrType <em>Or Type</em>}' class.
   * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getOrType()
   */
  int OR_TYPE = 6;

  /**
   * The feature id for the '<em><b>Patterns</b></em>' attribute list.
   */
  int OR_TYPE__PATTERNS = 0;

  /**
   * The number of structural features of the '<em>Or Type</em>' class.
   */
  int OR_TYPE_FEATURE_COUNT = 1;

  /**
   * The meta object id for the '{@link it.jrc.osint.cmatcher.alertDSL.NotType <em>Not Type</em>}' class.
   * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getNotType()
   */
  int NOT_TYPE = 7;

  /**
   * The feature id for the '<em><b>Patterns</b></em>' attribute list.
   */
  int NOT_TYPE__PATTERNS = 0;

  /**
   * The number of structural features of the '<em>Not Type</em>' class.
   */
  int NOT_TYPE_FEATURE_COUNT = 1;


  /**
   * Returns the meta object for class '{@link it.jrc.osint.cmatcher.alertDSL.Model <em>Model</em>}'.
   * @return the meta object for class '<em>Model</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.Model
   */
  EClass getModel();

  /**
   * Returns the meta object for the reference list '{@link it.jrc.osint.cmatcher.alertDSL.Model#getAlerts <em>Alerts</em>}'.
   * @return the meta object for the reference list '<em>Alerts</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.Model#getAlerts()
   * @see #getModel()
   */
  EReference getModel_Alerts();

  /**
   * Returns the meta object for class '{@link it.jrc.osint.cmatcher.alertDSL.Alert <em>Alert</em>}'.
   * @return the meta object for class '<em>Alert</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.Alert
   */
  EClass getAlert();

  /**
   * Returns the meta object for the attribute '{@link it.jrc.osint.cmatcher.alertDSL.Alert#getId <em>Id</em>}'.
   * @return the meta object for the attribute '<em>Id</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.Alert#getId()
   * @see #getAlert()
   */
  EAttribute getAlert_Id();

  /**
   * Returns the meta object for the reference '{@link it.jrc.osint.cmatcher.alertDSL.Alert#getPatternSection <em>Pattern Section</em>}'.
   * @return the meta object for the reference '<em>Pattern Section</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.Alert#getPatternSection()
   * @see #getAlert()
   */
  EReference getAlert_PatternSection();

  /**
   * Returns the meta object for the reference list '{@link it.jrc.osint.cmatcher.alertDSL.Alert#getCombinationSection <em>Combination Section</em>}'.
   * @return the meta object for the reference list '<em>Combination Section</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.Alert#getCombinationSection()
   * @see #getAlert()
   */
  EReference getAlert_CombinationSection();

  /**
   * Returns the meta object for class '{@link it.jrc.osint.cmatcher.alertDSL.PatternSection <em>Pattern Section</em>}'.
   * @return the meta object for class '<em>Pattern Section</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.PatternSection
   */
  EClass getPatternSection();

  /**
   * Returns the meta object for the attribute '{@link it.jrc.osint.cmatcher.alertDSL.PatternSection#getThreshold <em>Threshold</em>}'.
   * @return the meta object for the attribute '<em>Threshold</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.PatternSection#getThreshold()
   * @see #getPatternSection()
   */
  EAttribute getPatternSection_Threshold();

  /**
   * Returns the meta object for the reference list '{@link it.jrc.osint.cmatcher.alertDSL.PatternSection#getPatterns <em>Patterns</em>}'.
   * @return the meta object for the reference list '<em>Patterns</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.PatternSection#getPatterns()
   * @see #getPatternSection()
   */
  EReference getPatternSection_Patterns();

  /**
   * Returns the meta object for class '{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType <em>Pattern Weight Type</em>}'.
   * @return the meta object for class '<em>Pattern Weight Type</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.PatternWeightType
   */
  EClass getPatternWeightType();

  /**
   * Returns the meta object for the attribute '{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType#getPattern <em>Pattern</em>}'.
   * @return the meta object for the attribute '<em>Pattern</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.PatternWeightType#getPattern()
   * @see #getPatternWeightType()
   */
  EAttribute getPatternWeightType_Pattern();

  /**
   * Returns the meta object for the attribute '{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType#getWeight <em>Weight</em>}'.
   * @return the meta object for the attribute '<em>Weight</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.PatternWeightType#getWeight()
   * @see #getPatternWeightType()
   */
  EAttribute getPatternWeightType_Weight();

  /**
   * Returns the meta object for class '{@link it.jrc.osint.cmatcher.alertDSL.CombinationSection <em>Combination Section</em>}'.
   * @return the meta object for class '<em>Combination Section</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.CombinationSection
   */
  EClass getCombinationSection();

  /**
   * Returns the meta object for the reference '{@link it.jrc.osint.cmatcher.alertDSL.CombinationSection#getCombination <em>Combination</em>}'.
   * @return the meta object for the reference '<em>Combination</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.CombinationSection#getCombination()
   * @see #getCombinationSection()
   */
  EReference getCombinationSection_Combination();

  /**
   * Returns the meta object for class '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType <em>Combination Type</em>}'.
   * @return the meta object for class '<em>Combination Type</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.CombinationType
   */
  EClass getCombinationType();

  /**
   * Returns the meta object for the attribute '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType#getProximity <em>Proximity</em>}'.
   * @return the meta object for the attribute '<em>Proximity</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.CombinationType#getProximity()
   * @see #getCombinationType()
   */
  EAttribute getCombinationType_Proximity();

  /**
   * Returns the meta object for the reference list '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType#getOrs <em>Ors</em>}'.
   * @return the meta object for the reference list '<em>Ors</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.CombinationType#getOrs()
   * @see #getCombinationType()
   */
  EReference getCombinationType_Ors();

  /**
   * Returns the meta object for the reference '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType#getNot <em>Not</em>}'.
   * @return the meta object for the reference '<em>Not</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.CombinationType#getNot()
   * @see #getCombinationType()
   */
  EReference getCombinationType_Not();

  /**
   * Returns the meta object for class '{@link it.jrc.osint.cmatcher.alertDSL.OrType <em>Or Type</em>}'.
   * @return the meta object for class '<em>Or Type</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.OrType
   */
  EClass getOrType();

  /**
   * Returns the meta object for the attribute list '{@link it.jrc.osint.cmatcher.alertDSL.OrType#getPatterns <em>Patterns</em>}'.
   * @return the meta object for the attribute list '<em>Patterns</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.OrType#getPatterns()
   * @see #getOrType()
   */
  EAttribute getOrType_Patterns();

  /**
   * Returns the meta object for class '{@link it.jrc.osint.cmatcher.alertDSL.NotType <em>Not Type</em>}'.
   * @return the meta object for class '<em>Not Type</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.NotType
   */
  EClass getNotType();

  /**
   * Returns the meta object for the attribute list '{@link it.jrc.osint.cmatcher.alertDSL.NotType#getPatterns <em>Patterns</em>}'.
   * @return the meta object for the attribute list '<em>Patterns</em>'.
   * @see it.jrc.osint.cmatcher.alertDSL.NotType#getPatterns()
   * @see #getNotType()
   */
  EAttribute getNotType_Patterns();

  /**
   * Returns the factory that creates the instances of the model.
   * @return the factory that creates the instances of the model.
   */
  AlertDSLFactory getAlertDSLFactory();

  /**
   * Defines literals for the meta objects that represent
   * <ul>
   *   <li>each class,</li>
   *   <li>and each feature of each class</li>
   * </ul>
   */
  interface Literals
  {
    /**
     * The meta object literal for the '{@link it.jrc.osint.cmatcher.alertDSL.Model <em>Model</em>}' class.
     * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getModel()
     */
    EClass MODEL = eINSTANCE.getModel();

    /**
     * The meta object literal for the '<em><b>Alerts</b></em>' reference list feature.
     */
    EReference MODEL__ALERTS = eINSTANCE.getModel_Alerts();

    /**
     * The meta object literal for the '{@link it.jrc.osint.cmatcher.alertDSL.Alert <em>Alert</em>}' class.
     * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getAlert()
     */
    EClass ALERT = eINSTANCE.getAlert();

    /**
     * The meta object literal for the '<em><b>Id</b></em>' attribute feature.
     */
    EAttribute ALERT__ID = eINSTANCE.getAlert_Id();

    /**
     * The meta object literal for the '<em><b>Pattern Section</b></em>' reference feature.
     */
    EReference ALERT__PATTERN_SECTION = eINSTANCE.getAlert_PatternSection();

    /**
     * The meta object literal for the '<em><b>Combination Section</b></em>' reference list feature.
     */
    EReference ALERT__COMBINATION_SECTION = eINSTANCE.getAlert_CombinationSection();

    /**
     * The meta object literal for the '{@link it.jrc.osint.cmatcher.alertDSL.PatternSection <em>Pattern Section</em>}' class.
     * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getPatternSection()
     */
    EClass PATTERN_SECTION = eINSTANCE.getPatternSection();

    /**
     * The meta object literal for the '<em><b>Threshold</b></em>' attribute feature.
     */
    EAttribute PATTERN_SECTION__THRESHOLD = eINSTANCE.getPatternSection_Threshold();

    /**
     * The meta object literal for the '<em><b>Patterns</b></em>' reference list feature.
     */
    EReference PATTERN_SECTION__PATTERNS = eINSTANCE.getPatternSection_Patterns();

    /**
     * The meta object literal for the '{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType <em>Pattern Weight Type</em>}' class.
     * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getPatternWeightType()
     */
    EClass PATTERN_WEIGHT_TYPE = eINSTANCE.getPatternWeightType();

    /**
     * The meta object literal for the '<em><b>Pattern</b></em>' attribute feature.
     */
    EAttribute PATTERN_WEIGHT_TYPE__PATTERN = eINSTANCE.getPatternWeightType_Pattern();

    /**
     * The meta object literal for the '<em><b>Weight</b></em>' attribute feature.
     */
    EAttribute PATTERN_WEIGHT_TYPE__WEIGHT = eINSTANCE.getPatternWeightType_Weight();

    /**
     * The meta object literal for the '{@link it.jrc.osint.cmatcher.alertDSL.CombinationSection <em>Combination Section</em>}' class.
     * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getCombinationSection()
     */
    EClass COMBINATION_SECTION = eINSTANCE.getCombinationSection();

    /**
     * The meta object literal for the '<em><b>Combination</b></em>' reference feature.
     */
    EReference COMBINATION_SECTION__COMBINATION = eINSTANCE.getCombinationSection_Combination();

    /**
     * The meta object literal for the '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType <em>Combination Type</em>}' class.
     * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getCombinationType()
     */
    EClass COMBINATION_TYPE = eINSTANCE.getCombinationType();

    /**
     * The meta object literal for the '<em><b>Proximity</b></em>' attribute feature.
     */
    EAttribute COMBINATION_TYPE__PROXIMITY = eINSTANCE.getCombinationType_Proximity();

    /**
     * The meta object literal for the '<em><b>Ors</b></em>' reference list feature.
     */
    EReference COMBINATION_TYPE__ORS = eINSTANCE.getCombinationType_Ors();

    /**
     * The meta object literal for the '<em><b>Not</b></em>' reference feature.
     */
    EReference COMBINATION_TYPE__NOT = eINSTANCE.getCombinationType_Not();

    /**
     * The meta object literal for the '{@link it.jrc.osint.cmatcher.alertDSL.OrType <em>Or Type</em>}' class.
     * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getOrType()
     */
    EClass OR_TYPE = eINSTANCE.getOrType();

    /**
     * The meta object literal for the '<em><b>Patterns</b></em>' attribute list feature.
     */
    EAttribute OR_TYPE__PATTERNS = eINSTANCE.getOrType_Patterns();

    /**
     * The meta object literal for the '{@link it.jrc.osint.cmatcher.alertDSL.NotType <em>Not Type</em>}' class.
     * @see it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLPackageImpl#getNotType()
     */
    EClass NOT_TYPE = eINSTANCE.getNotType();

    /**
     * The meta object literal for the '<em><b>Patterns</b></em>' attribute list feature.
     */
    EAttribute NOT_TYPE__PATTERNS = eINSTANCE.getNotType_Patterns();

  }

} //AlertDSLPackage
