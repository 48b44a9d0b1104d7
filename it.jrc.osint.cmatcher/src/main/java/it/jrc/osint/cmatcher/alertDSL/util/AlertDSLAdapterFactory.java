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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage
 * @generated
 */
public class AlertDSLAdapterFactory extends AdapterFactoryImpl
{
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
  protected static AlertDSLPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
  public AlertDSLAdapterFactory()
  {
    if (modelPackage == null)
    {
      modelPackage = AlertDSLPackage.eINSTANCE;
    }
  }

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
  @Override
  public boolean isFactoryForType(Object object)
  {
    if (object == modelPackage)
    {
      return true;
    }
    if (object instanceof EObject)
    {
      return ((EObject)object).eClass().getEPackage() == modelPackage;
    }
    return false;
  }

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
  protected AlertDSLSwitch<Adapter> modelSwitch =
    new AlertDSLSwitch<Adapter>()
    {
      @Override
      public Adapter caseModel(Model object)
      {
        return createModelAdapter();
      }
      @Override
      public Adapter caseAlert(Alert object)
      {
        return createAlertAdapter();
      }
      @Override
      public Adapter casePatternSection(PatternSection object)
      {
        return createPatternSectionAdapter();
      }
      @Override
      public Adapter casePatternWeightType(PatternWeightType object)
      {
        return createPatternWeightTypeAdapter();
      }
      @Override
      public Adapter caseCombinationSection(CombinationSection object)
      {
        return createCombinationSectionAdapter();
      }
      @Override
      public Adapter caseCombinationType(CombinationType object)
      {
        return createCombinationTypeAdapter();
      }
      @Override
      public Adapter caseOrType(OrType object)
      {
        return createOrTypeAdapter();
      }
      @Override
      public Adapter caseNotType(NotType object)
      {
        return createNotTypeAdapter();
      }
      @Override
      public Adapter defaultCase(EObject object)
      {
        return createEObjectAdapter();
      }
    };

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
  @Override
  public Adapter createAdapter(Notifier target)
  {
    return modelSwitch.doSwitch((EObject)target);
  }


	/**
	 * Creates a new adapter for an object of class '{@link it.jrc.osint.cmatcher.alertDSL.Model <em>Model</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see it.jrc.osint.cmatcher.alertDSL.Model
	 * @generated
	 */
  public Adapter createModelAdapter()
  {
    return null;
  }

	/**
	 * Creates a new adapter for an object of class '{@link it.jrc.osint.cmatcher.alertDSL.Alert <em>Alert</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see it.jrc.osint.cmatcher.alertDSL.Alert
	 * @generated
	 */
  public Adapter createAlertAdapter()
  {
    return null;
  }

	/**
	 * Creates a new adapter for an object of class '{@link it.jrc.osint.cmatcher.alertDSL.PatternSection <em>Pattern Section</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see it.jrc.osint.cmatcher.alertDSL.PatternSection
	 * @generated
	 */
  public Adapter createPatternSectionAdapter()
  {
    return null;
  }

	/**
	 * Creates a new adapter for an object of class '{@link it.jrc.osint.cmatcher.alertDSL.PatternWeightType <em>Pattern Weight Type</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see it.jrc.osint.cmatcher.alertDSL.PatternWeightType
	 * @generated
	 */
  public Adapter createPatternWeightTypeAdapter()
  {
    return null;
  }

	/**
	 * Creates a new adapter for an object of class '{@link it.jrc.osint.cmatcher.alertDSL.CombinationSection <em>Combination Section</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see it.jrc.osint.cmatcher.alertDSL.CombinationSection
	 * @generated
	 */
  public Adapter createCombinationSectionAdapter()
  {
    return null;
  }

	/**
	 * Creates a new adapter for an object of class '{@link it.jrc.osint.cmatcher.alertDSL.CombinationType <em>Combination Type</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see it.jrc.osint.cmatcher.alertDSL.CombinationType
	 * @generated
	 */
  public Adapter createCombinationTypeAdapter()
  {
    return null;
  }

	/**
	 * Creates a new adapter for an object of class '{@link it.jrc.osint.cmatcher.alertDSL.OrType <em>Or Type</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see it.jrc.osint.cmatcher.alertDSL.OrType
	 * @generated
	 */
  public Adapter createOrTypeAdapter()
  {
    return null;
  }

	/**
	 * Creates a new adapter for an object of class '{@link it.jrc.osint.cmatcher.alertDSL.NotType <em>Not Type</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see it.jrc.osint.cmatcher.alertDSL.NotType
	 * @generated
	 */
  public Adapter createNotTypeAdapter()
  {
    return null;
  }

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
  public Adapter createEObjectAdapter()
  {
    return null;
  }

}
