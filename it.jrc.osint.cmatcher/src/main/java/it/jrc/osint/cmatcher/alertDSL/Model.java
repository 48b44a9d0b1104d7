package it.jrc.osint.cmatcher.alertDSL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Model</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.Model#getAlerts <em>Alerts</em>}</li>
 * </ul>
 *
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getModel()
 */
public interface Model extends EObject
{
  /**
   * Returns the value of the '<em><b>Alerts</b></em>' reference list.
   * @return the value of the '<em>Alerts</em>' reference list.
   * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage#getModel_Alerts()
   */
  EList<Alert> getAlerts();

} // Model
