package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Or Type</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.OrType#getPatterns <em>Patterns</em>}</li>
 * </ul>
 *
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getOrType()
 */
public interface OrType extends EObject
{
  /**
   * Returns the value of the '<em><b>Patterns</b></em>' attribute list.
   * @return the value of the '<em>Patterns</em>' attribute list.
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getOrType_Patterns()
   */
  EList<String> getPatterns();

} // OrType
