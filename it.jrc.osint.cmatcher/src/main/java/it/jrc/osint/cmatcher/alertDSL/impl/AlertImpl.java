package it.jrc.osint.cmatcher.alertDSL.impl;

import it.jrc.osint.cmatcher.alertDSL.Alert;
import it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage;
import it.jrc.osint.cmatcher.alertDSL.CombinationSection;
import it.jrc.osint.cmatcher.alertDSL.PatternSection;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Alert</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.impl.AlertImpl#getId <em>Id</em>}</li>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.impl.AlertImpl#getPatternSection <em>Pattern Section</em>}</li>
 *   <li>{@link it.jrc.osint.cmatcher.alertDSL.impl.AlertImpl#getCombinationSection <em>Combination Section</em>}</li>
 * </ul>
 *
 * @generated
 */
public class AlertImpl extends MinimalEObjectImpl.Container implements Alert {
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The cached value of the '{@link #getPatternSection() <em>Pattern Section</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPatternSection()
	 * @generated
	 * @ordered
	 */
	protected PatternSection patternSection;

	/**
	 * The cached value of the '{@link #getCombinationSection() <em>Combination Section</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCombinationSection()
	 * @generated
	 * @ordered
	 */
	protected EList<CombinationSection> combinationSection;

	protected AlertImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AlertDSLPackage.Literals.ALERT;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, AlertDSLPackage.ALERT__ID, oldId, id));
	}

	public PatternSection getPatternSection() {
		return patternSection;
	}

	public NotificationChain basicSetPatternSection(PatternSection newPatternSection, NotificationChain msgs) {
		PatternSection oldPatternSection = patternSection;
		patternSection = newPatternSection;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, AlertDSLPackage.ALERT__PATTERN_SECTION, oldPatternSection, newPatternSection);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setPatternSection(PatternSection newPatternSection) {
		if (newPatternSection != patternSection) {
			NotificationChain msgs = null;
			if (patternSection != null)
				msgs = ((InternalEObject)patternSection).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - AlertDSLPackage.ALERT__PATTERN_SECTION, null, msgs);
			if (newPatternSection != null)
				msgs = ((InternalEObject)newPatternSection).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - AlertDSLPackage.ALERT__PATTERN_SECTION, null, msgs);
			msgs = basicSetPatternSection(newPatternSection, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, AlertDSLPackage.ALERT__PATTERN_SECTION, newPatternSection, newPatternSection));
	}

	public EList<CombinationSection> getCombinationSection() {
		if (combinationSection == null) {
			combinationSection = new EObjectContainmentEList<CombinationSection>(CombinationSection.class, this, AlertDSLPackage.ALERT__COMBINATION_SECTION);
		}
		return combinationSection;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case AlertDSLPackage.ALERT__PATTERN_SECTION:
				return basicSetPatternSection(null, msgs);
			case AlertDSLPackage.ALERT__COMBINATION_SECTION:
				return ((InternalEList<?>)getCombinationSection()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case AlertDSLPackage.ALERT__ID:
				return getId();
			case AlertDSLPackage.ALERT__PATTERN_SECTION:
				return getPatternSection();
			case AlertDSLPackage.ALERT__COMBINATION_SECTION:
				return getCombinationSection();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case AlertDSLPackage.ALERT__ID:
				setId((String)newValue);
				return;
			case AlertDSLPackage.ALERT__PATTERN_SECTION:
				setPatternSection((PatternSection)newValue);
				return;
			case AlertDSLPackage.ALERT__COMBINATION_SECTION:
				getCombinationSection().clear();
				getCombinationSection().addAll((Collection<? extends CombinationSection>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case AlertDSLPackage.ALERT__ID:
				setId(ID_EDEFAULT);
				return;
			case AlertDSLPackage.ALERT__PATTERN_SECTION:
				setPatternSection((PatternSection)null);
				return;
			case AlertDSLPackage.ALERT__COMBINATION_SECTION:
				getCombinationSection().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case AlertDSLPackage.ALERT__ID:
				return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
			case AlertDSLPackage.ALERT__PATTERN_SECTION:
				return patternSection != null;
			case AlertDSLPackage.ALERT__COMBINATION_SECTION:
				return combinationSection != null && !combinationSection.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		result.append(id);
		result.append(')');
		return result.toString();
	}

} //AlertImpl
