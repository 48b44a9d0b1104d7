package it.jrc.osint.cmatcher.alertDSL.impl;

import it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage;
import it.jrc.osint.cmatcher.alertDSL.CombinationSection;
import it.jrc.osint.cmatcher.alertDSL.CombinationType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Combination Section</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.impl.CombinationSectionImpl#getCombination <em>Combination</em>}</li>
 * </ul>
 *
 * @generated
 */
public class CombinationSectionImpl extends MinimalEObjectImpl.Container implements CombinationSection {
	/**
	 * The cached value of the '{@link #getCombination() <em>Combination</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCombination()
	 * @generated
	 * @ordered
	 */
	protected CombinationType combination;

	protected CombinationSectionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AlertDSLPackage.Literals.COMBINATION_SECTION;
	}

	public CombinationType getCombination() {
		return combination;
	}

	public NotificationChain basicSetCombination(CombinationType newCombination, NotificationChain msgs) {
		CombinationType oldCombination = combination;
		combination = newCombination;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, AlertDSLPackage.COMBINATION_SECTION__COMBINATION, oldCombination, newCombination);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setCombination(CombinationType newCombination) {
		if (newCombination != combination) {
			NotificationChain msgs = null;
			if (combination != null)
				msgs = ((InternalEObject)combination).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - AlertDSLPackage.COMBINATION_SECTION__COMBINATION, null, msgs);
			if (newCombination != null)
				msgs = ((InternalEObject)newCombination).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - AlertDSLPackage.COMBINATION_SECTION__COMBINATION, null, msgs);
			msgs = basicSetCombination(newCombination, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, AlertDSLPackage.COMBINATION_SECTION__COMBINATION, newCombination, newCombination));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case AlertDSLPackage.COMBINATION_SECTION__COMBINATION:
				return basicSetCombination(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case AlertDSLPackage.COMBINATION_SECTION__COMBINATION:
				return getCombination();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case AlertDSLPackage.COMBINATION_SECTION__COMBINATION:
				setCombination((CombinationType)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case AlertDSLPackage.COMBINATION_SECTION__COMBINATION:
				setCombination((CombinationType)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case AlertDSLPackage.COMBINATION_SECTION__COMBINATION:
				return combination != null;
		}
		return super.eIsSet(featureID);
	}

} //CombinationSectionImpl
