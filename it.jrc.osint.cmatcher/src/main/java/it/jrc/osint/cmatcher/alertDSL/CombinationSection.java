package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Combination Section</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.CombinationSection#getCombination <em>Combination</em>}</li>
 * </ul>
 *
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getCombinationSection()
 */
public interface CombinationSection extends EObject
{
  /**
   * Returns the value of the '<em><b>Combination</b></em>' reference.
   * @return the value of the '<em>Combination</em>' reference.
   * @see #setCombination(CombinationType)
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getCombinationSection_Combination()
   */
  CombinationType getCombination();

  /**
   * Sets the value of the '{@link it.jrc.osint.cmatcher.alertDSL.CombinationSection#getCombination <em>Combination</em>}' reference.
   * @param value the new value of the '<em>Combination</em>' reference.
   * @see #getCombination()
   */
  void setCombination(CombinationType value);

} // CombinationSection
