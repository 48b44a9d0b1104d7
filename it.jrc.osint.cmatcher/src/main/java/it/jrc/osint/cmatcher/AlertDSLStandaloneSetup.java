package it.jrc.osint.cmatcher;

/**
 * Initialization support for running Xtext languages without equinox extension registry.
 */
@SuppressWarnings("all")
public class AlertDSLStandaloneSetup extends AlertDSLStandaloneSetupGenerated {

  /**
   * The injector is discarded; call createInjectorAndDoEMFRegistration to keep it.
   */
  public static void doSetup() {
    new AlertDSLStandaloneSetup().createInjectorAndDoEMFRegistration();
  }
}
