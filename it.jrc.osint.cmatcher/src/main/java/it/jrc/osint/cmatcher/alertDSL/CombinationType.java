package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Combination Type</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.CombinationType#getProximity <em>Proximity</em>}</li>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.CombinationType#getOrs <em>Ors</em>}</li>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.CombinationType#getNot <em>Not</em>}</li>
 * </ul>
 *
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getCombinationType()
 */
public interface CombinationType extends EObject
{
  /**
   * Returns the value of the '<em><b>Proximity</b></em>' attribute.
   * @return the value of the '<em>Proximity</em>' attribute.
   * @see #setProximity(int)
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getCombinationType_Proximity()
   */
  int getProximity();

  /**
   * Sets the value of the '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType#getProximity <em>Proximity</em>}' attribute.
   * @param value the new value of the '<em>Proximity</em>' attribute.
   * @see #getProximity()
   */
  void setProximity(int value);

  /**
   * Returns the value of the '<em><b>Ors</b></em>' reference list.
   * @return the value of the '<em>Ors</em>' reference list.
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getCombinationType_Ors()
   */
  EList<OrType> getOrs();

  /**
   * Returns the value of the '<em><b>Not</b></em>' reference.
   * @return the value of the '<em>Not</em>' reference.
   * @see #setNot(NotType)
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getCombinationType_Not()
   */
  NotType getNot();

  /**
   * Sets the value of the '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType#getNot <em>Not</em>}' reference.
   * @param value the new value of the '<em>Not</em>' reference.
   * @see #getNot()
   */
  void setNot(NotType value);

} // CombinationType
