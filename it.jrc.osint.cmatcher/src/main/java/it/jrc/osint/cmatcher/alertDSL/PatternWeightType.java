package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Pattern Weight Type</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType#getPattern <em>Pattern</em>}</li>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType#getWeight <em>Weight</em>}</li>
 * </ul>
 *
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getPatternWeightType()
 */
public interface PatternWeightType extends EObject
{
  /**
   * Returns the value of the '<em><b>Pattern</b></em>' attribute.
   * @return the value of the '<em>Pattern</em>' attribute.
   * @see #setPattern(String)
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getPatternWeightType_Pattern()
   */
  String getPattern();

  /**
   * Sets the value of the '{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType#getPattern <em>Pattern</em>}' attribute.
   * @param value the new value of the '<em>Pattern</em>' attribute.
   * @see #getPattern()
   */
  void setPattern(String value);

  /**
   * Returns the value of the '<em><b>Weight</b></em>' attribute.
   * @return the value of the '<em>Weight</em>' attribute.
   * @see #setWeight(String)
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getPatternWeightType_Weight()
   */
  String getWeight();

  /**
   * Sets the value of the '{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType#getWeight <em>Weight</em>}' attribute.
   * @param value the new value of the '<em>Weight</em>' attribute.
   * @see #getWeight()
   */
  void setWeight(String value);

} // PatternWeightType
