package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model.
 * It provides a create method for each class of the model.
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage
 */
public interface AlertDSLFactory extends EFactory
{
  /**
   * The singleton instance of the factory.
   */
  AlertDSLFactory eINSTANCE = it.jrc.osint.cmatcher.alertDSL.impl.AlertDSLFactoryImpl.init();

  /**
   * Returns a new object of class '<em>Model</em>'.
   * @return a new object of class '<em>Model</em>'.
   */
  Model createModel();

  /**
   * Returns a new object of class '<em>Alert</em>'.
   * @return a new object of class '<em>Alert</em>'.
   */
  Alert createAlert();

  /**
   * Returns a new object of class '<em>Pattern Section</em>'.
   * @return a new object of class '<em>Pattern Section</em>'.
   */
  PatternSection createPatternSection();

  /**
   * Returns a new object of class '<em>Pattern Weight Type</em>'.
   * @return a new object of class '<em>Pattern Weight Type</em>'.
   */
  PatternWeightType createPatternWeightType();

  /**
   * Returns a new object of class '<em>Combination Section</em>'.
   * @return a new object of class '<em>Combination Section</em>'.
   */
  CombinationSection createCombinationSection();

  /**
   * Returns a new object of class '<em>Combination Type</em>'.
   * @return a new object of class '<em>Combination Type</em>'.
   */
  CombinationType createCombinationType();

  /**
   * Returns a new object of class '<em>Or Type</em>'.
   * @return a new object of class '<em>Or Type</em>'.
   */
  OrType createOrType();

  /**
   * Returns a new object of class '<em>Not Type</em>'.
   * @return a new object of class '<em>Not Type</em>'.
   */
  NotType createNotType();

  /**
   * Returns the package supported by this factory.
   * @return the package supported by this factory.
   */
  AlertDSLPackage getAlertDSLPackage();

} //AlertDSLFactory
