package it.jrc.osint.cmatcher.alertDSL.util;

import it.jrc.osint.cmatcher.alertDSL.Alert;
import it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage;
import it.jrc.osint.cmatcher.alertDSL.CombinationSection;
import it.jrc.osint.cmatcher.alertDSL.CombinationType;
import it.jrc.osint.cmatcher.alertDSL.Model;
import it.jrc.osint.cmatcher.alertDSL.NotType;
import it.jrc.osint.cmatcher.alertDSL.OrType;
import it.jrc.osint.cmatcher.alertDSL.PatternSection;
import it.jrc.osint.cmatcher.alertDSL.PatternWeightType;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage
 * @generated
 */
public class AlertDSLSwitch<T> extends Switch<T>
{
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
  protected static AlertDSLPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
  public AlertDSLSwitch()
  {
    if (modelPackage == null)
    {
      modelPackage = AlertDSLPackage.eINSTANCE;
    }
  }

	/**
	 * Checks whether this is a switch for the given package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param ePackage the package in question.
	 * @return whether this is a switch for the given package.
	 * @generated
	 */
  @Override
  protected boolean isSwitchFor(EPackage ePackage)
  {
    return ePackage == modelPackage;
  }

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
  @Override
  protected T doSwitch(int classifierID, EObject theEObject)
  {
    switch (classifierID)
    {
      case AlertDSLPackage.MODEL:
      {
        Model model = (Model)theEObject;
        T result = caseModel(model);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case AlertDSLPackage.ALERT:
      {
        Alert alert = (Alert)theEObject;
        T result = caseAlert(alert);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case AlertDSLPackage.PATTERN_SECTION:
      {
        PatternSection patternSection = (PatternSection)theEObject;
        T result = casePatternSection(patternSection);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case AlertDSLPackage.PATTERN_WEIGHT_TYPE:
      {
        PatternWeightType patternWeightType = (PatternWeightType)theEObject;
        T result = casePatternWeightType(patternWeightType);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case AlertDSLPackage.COMBINATION_SECTION:
      {
        CombinationSection combinationSection = (CombinationSection)theEObject;
        T result = caseCombinationSection(combinationSection);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case AlertDSLPackage.COMBINATION_TYPE:
      {
        CombinationType combinationType = (CombinationType)theEObject;
        T result = caseCombinationType(combinationType);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case AlertDSLPackage.OR_TYPE:
      {
        OrType orType = (OrType)theEObject;
        T result = caseOrType(orType);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case AlertDSLPackage.NOT_TYPE:
      {
        NotType notType = (NotType)theEObject;
        T result = caseNotType(notType);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      default: return defaultCase(theEObject);
    }
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Model</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Model</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
  public T caseModel(Model object)
  {
    return null;
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Alert</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Alert</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
  public T caseAlert(Alert object)
  {
    return null;
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Pattern Section</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Pattern Section</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
  public T casePatternSection(PatternSection object)
  {
    return null;
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Pattern Weight Type</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Pattern Weight Type</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
  public T casePatternWeightType(PatternWeightType object)
  {
    return null;
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Combination Section</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Combination Section</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
  public T caseCombinationSection(CombinationSection object)
  {
    return null;
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Combination Type</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Combination Type</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
  public T caseCombinationType(CombinationType object)
  {
    return null;
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Or Type</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Or Type</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
  public T caseOrType(OrType object)
  {
    return null;
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Not Type</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Not Type</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
  public T caseNotType(NotType object)
  {
    return null;
  }

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 * @generated
	 */
  @Override
  public T defaultCase(EObject object)
  {
    return null;
  }

} //AlertDSLSwitch
