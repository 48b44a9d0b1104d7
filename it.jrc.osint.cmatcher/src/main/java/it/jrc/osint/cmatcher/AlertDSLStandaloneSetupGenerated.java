package it.jrc.osint.cmatcher;

import com.google.inject.Guice;
import com.google.inject.Injector;

import it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.ISetup;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.eclipse.xtext.resource.IResourceFactory;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Initialization support for running Xtext languages without Equinox extension registry.
 */
@SuppressWarnings("all")
public class AlertDSLStandaloneSetupGenerated implements ISetup {
	
	/**
	 * Register the languages EMF services, and prepare Guice.
	 * 
	 * @return the injector to use to create instances of the language services such as the parser
	 */
	@SuppressWarnings("deprecation")
	public Injector createInjectorAndDoEMFRegistration() {
		// The terminals language is set up before this language's injector is created.
		TerminalsStandaloneSetup.doSetup();
		
		Injector injector = createInjector();
		// The injector must exist before registration, which pulls the resource services from it.
		register(injector);
		return injector;
	}
	
	/**
	 * Create the Guice injector for the language.
	 */
	@SuppressWarnings("deprecation")
	public Injector createInjector() {
		return Guice.createInjector(new AlertDSLRuntimeModule());
	}
	
	/**
	 * Register the package and the language's resource services for the "adf" extension.
	 */
	@SuppressWarnings("deprecation")
	public void register(Injector injector) {
		// An already registered package under "AlertDSL" is kept, so repeated setup does not
		// replace it.
		if (!EPackage.Registry.INSTANCE.containsKey("AlertDSL")) {
			EPackage.Registry.INSTANCE.put("AlertDSL", AlertDSLPackage.eINSTANCE);
		}
		IResourceFactory resourceFactory = injector.getInstance(IResourceFactory.class);
		IResourceServiceProvider serviceProvider = injector
				.getInstance(IResourceServiceProvider.class);
		// put replaces any factory already mapped to "adf", so the most recent setup wins.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("adf", resourceFactory);
		IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put("adf",
				serviceProvider);
				
	}
}
