package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Alert</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.Alert#getId <em>Id</em>}</li>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.Alert#getPatternSection <em>Pattern Section</em>}</li>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.Alert#getCombinationSection <em>Combination Section</em>}</li>
 * </ul>
 *
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getAlert()
 */
public interface Alert extends EObject
{
  /**
   * Returns the value of the '<em><b>Id</b></em>' attribute.
   * @return the value of the '<em>Id</em>' attribute.
   * @see #setId(String)
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getAlert_Id()
   */
  String getId();

  /**
   * Sets the value of the '{@link it.jrc.osint.cmatcher.alertDSL.Alert#getId <em>Id</em>}' attribute.
   * @param value the new value of the '<em>Id</em>' attribute.
   * @see #getId()
   */
  void setId(String value);

  /**
   * Returns the value of the '<em><b>Pattern Section</b></em>' reference.
   * @return the value of the '<em>Pattern Section</em>' reference.
   * @see #setPatternSection(PatternSection)
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getAlert_PatternSection()
   */
  PatternSection getPatternSection();

  /**
   * Sets the value of the '{@link it.jrc.osint.cmatcher.alertDSL.Alert#getPatternSection <em>Pattern Section</em>}' reference.
   * @param value the new value of the '<em>Pattern Section</em>' reference.
   * @see #getPatternSection()
   */
  void setPatternSection(PatternSection value);

  /**
   * Returns the value of the '<em><b>Combination Section</b></em>' reference list.
   * @return the value of the '<em>Combination Section</em>' reference list.
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getAlert_CombinationSection()
   */
  EList<CombinationSection> getCombinationSection();

} // Alert
