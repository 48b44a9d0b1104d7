package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Pattern Section</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.PatternSection#getThreshold <em>Threshold</em>}</li>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.PatternSection#getPatterns <em>Patterns</em>}</li>
 * </ul>
 *
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getPatternSection()
 */
public interface PatternSection extends EObject
{
  /**
   * Returns the value of the '<em><b>Threshold</b></em>' attribute.
   * @return the value of the '<em>Threshold</em>' attribute.
   * @see #setThreshold(int)
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getPatternSection_Threshold()
   */
  int getThreshold();

  /**
   * Sets the value of the '{@link it.jrc.osint.cmatcher.alertDSL.PatternSection#getThreshold <em>Threshold</em>}' attribute.
   * @param value the new value of the '<em>Threshold</em>' attribute.
   * @see #getThreshold()
   */
  void setThreshold(int value);

  /**
   * Returns the value of the '<em><b>Patterns</b></em>' reference list.
   * @return the value of the '<em>Patterns</em>' reference list.
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getPatternSection_Patterns()
   */
  EList<PatternWeightType> getPatterns();

} // PatternSection
