/*
 * Builds a regex-testing view: an expression field with a Match button, a BRICS/Java syntax radio
 * group, a multi-line input text and a read-only styled result area. Every edit and mode choice is
 * forwarded straight to the controller, which keeps it in its model. The Match button makes the
 * controller run the match and call back into showMatchResult or showErrorMessage. The Eclipse
 * workbench calls init before createPartControl, so state restored from the memento is already in
 * the model when the part-open event triggers performRefresh to copy it into the widgets. Every
 * widget update is posted to the display thread with asyncExec.
 */
package it.jrc.osint.extract.ui.view;

import it.jrc.osint.extract.ui.ExtractUIPlugin;
import it.jrc.osint.extract.ui.view.TestRegexViewModel.RegexMode;
import it.jrc.osint.util.ui.PartListenerAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * View for testing regular expressions (BRICS or Java syntax) against
 * an input text and showing the found matches.
 */

public class TestRegexView extends ViewPart {
        
    public static final String ID = "it.jrc.osint.extract.ui.view.TestRegexView"; //$NON-NLS-1$
    private Button matchButton;
    private Button btnBricsRegexMode;
    private Button btnJavaRegexMode;
    private Text exprText;
	private Text inputText;
    private StyledText outputText;
    
    /**
     * The page listener hears events for every part on the page, so each handler first compares
     * the part with this view instance; on close it also unregisters itself.
     */
    private class PartListenerImpl extends PartListenerAdapter {
		@Override
		public void partOpened(IWorkbenchPart part) {
			super.partOpened(part);
			if (TestRegexView.this == part) {
				controller.onPartOpened();
			}
		}
		@Override
		public void partClosed(IWorkbenchPart part) {
			super.partClosed(part);
			if (TestRegexView.this == part) {
				controller.onPartClosed();
				removeListeners();
			}
		}    		
	};

    /**
     * Created in the constructor so it exists before the workbench calls init, which hands it the
     * memento.
     */
    private TestRegexViewController controller;
    private IPartListener partListener;
    
    public TestRegexView() {
    	controller = new TestRegexViewController(this);
	}
      
   /**
    * Create contents of the view part
    */
	@Override
   public void createPartControl(Composite parent) {
      Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(new GridLayout(1, false));
      
      Composite inputComposite = new Composite(container, SWT.NONE);
      inputComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      inputComposite.setBounds(0, 0, 64, 64);
      // Three columns: row one holds the label, expression field and Match button; row two the
      // mode group; row three the input label; row four the input text across all three columns.
      inputComposite.setLayout(new GridLayout(3, false));
      
      Label regexLabel = new Label(inputComposite, SWT.NONE);
      regexLabel.setBounds(0, 0, 55, 15);
      regexLabel.setText("Regular Expression:");
      
      exprText = new Text(inputComposite, SWT.BORDER);
      // Pushes the full text into the model on every change, so a match always uses the current
      // expression without reading the widget.
      exprText.addModifyListener(new ModifyListener() {
    	  @Override
    	  public void modifyText(final ModifyEvent me) {
    		  if (me.getSource() == exprText) {
    			  controller.expressionEdited(exprText.getText());
    		  }
    	  }    	  
      });
      
      exprText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      exprText.setBounds(0, 0, 76, 21);
      
      matchButton = new Button(inputComposite, SWT.NONE);
      // Both plain selection and default selection (for example Enter) run the same match.
      matchButton.addSelectionListener(new SelectionAdapter() {
    	  public void widgetDefaultSelected(SelectionEvent e) {
		    controller.matchExpression();
    	  }
          
          public void widgetSelected(SelectionEvent e) {
          	controller.matchExpression();
          }
    	  
      });
      matchButton.setText("Match");
      
      Group grpMode = new Group(inputComposite, SWT.NONE);
      grpMode.setText("Expression Syntax");
      grpMode.setLayout(new GridLayout(2, false));
      
      btnBricsRegexMode = new Button(grpMode, SWT.RADIO);
      btnBricsRegexMode.setText("BRICS");
      
      btnJavaRegexMode = new Button(grpMode, SWT.RADIO);
      btnJavaRegexMode.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
      btnJavaRegexMode.setText("Java Regex");
      
      // SWT sends selection events to the radio being deselected as well as to the one being
      // selected; the getSelection check lets only the newly chosen button update the controller.
      btnBricsRegexMode.addSelectionListener(new SelectionAdapter() {
    		@Override
    		public void widgetSelected(SelectionEvent e) {
    			if (btnBricsRegexMode.getSelection()) {
    				btnBricsRegexMode.setSelection(true);
    				btnJavaRegexMode.setSelection(false);
    				controller.selectBricsRegexMode();
    			} 
    		}

    	});
      
      btnJavaRegexMode.addSelectionListener(new SelectionAdapter() {
    		@Override
    		public void widgetSelected(SelectionEvent e) {
    			if (btnJavaRegexMode.getSelection()) {
    				btnJavaRegexMode.setSelection(true);
    				btnBricsRegexMode.setSelection(false);
    				controller.selectJavaRegexMode();
    			} 
    		}

    	});
      
      // These two empty labels fill the remaining cells of the mode group's row, so the next label
      // starts a new row.
      new Label(inputComposite, SWT.NONE);
      new Label(inputComposite, SWT.NONE);
      
      Label textToMatchLabel = new Label(inputComposite, SWT.NONE);
      textToMatchLabel.setSize(55, 15);
      textToMatchLabel.setText("Text to match:");
      // Padding again, so the input text below starts at column one of a fresh row.
      new Label(inputComposite, SWT.NONE);
      new Label(inputComposite, SWT.NONE);
      
      inputText = new Text(inputComposite, SWT.BORDER | SWT.WRAP | SWT.LEFT | SWT.MULTI);
      inputText.addModifyListener(new ModifyListener() {
    	  @Override
    	  public void modifyText(final ModifyEvent me) {
    		  if (me.getSource() == inputText) {
    			  controller.inputTextEdited(inputText.getText());
    		  }
    	  }    	  
      });
      // Spans all three columns with a fixed 200-pixel height hint and no vertical grab, so the
      // result area below takes the extra height.
      GridData gd_inputText = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
      gd_inputText.heightHint = 200;
      inputText.setLayoutData(gd_inputText);
      
      Composite resultComposite = new Composite(container, SWT.NONE);
      resultComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      resultComposite.setBounds(0, 0, 64, 64);
      resultComposite.setLayout(new GridLayout(1, false));
      
      Label foundMatchesLabel = new Label(resultComposite, SWT.NONE);
      foundMatchesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
      foundMatchesLabel.setText("Found Matches:");
      
      // A StyledText rather than a Text, so style ranges can colour error and result output
      // differently.
      outputText = new StyledText(resultComposite, SWT.BORDER | SWT.READ_ONLY);
      outputText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      outputText.setBounds(0, 0, 69, 19);

      createActions();
      initializeToolBar();
      initializeMenu();
      
      // Registered last; the part-open event then reaches the controller, which calls
      // performRefresh to fill the new widgets.
      partListener = new PartListenerImpl();
      getSite().getPage().addPartListener(partListener);
   }
   
   /**
    * Copies model values into the widgets on the display thread, turning null into an empty
    * string. Setting the text fires the modify listeners, which write the same value back into the
    * model. Any mode other than BRICS selects the Java radio.
    */
   void performRefresh() {
	   getSite().getShell().getDisplay().asyncExec(
			   new Runnable() {
				   
		   public void run() {
			   String input = controller.getInputText();
			   inputText.setText(input != null ? input : "");
			   String expression = controller.getExpression();
			   exprText.setText(expression != null ? expression : "");
			   RegexMode regexMode = controller.getRegexMode();
			   if (regexMode.equals(RegexMode.BRICS)) {
				   btnBricsRegexMode.setSelection(true);
				   btnJavaRegexMode.setSelection(false);
			   }
			   else {
				   btnBricsRegexMode.setSelection(false);
				   btnJavaRegexMode.setSelection(true);
			   }			   
		   }
	   });
   }
   
   /**
    * The listener is only set once createPartControl has run, hence the null check.
    */
   private void removeListeners() {
	   if (partListener != null) {
		   getSite().getPage().removePartListener(partListener);
	   }
   }

   /**
    * Create the actions
    */
   private void createActions() {
   }
   
   /**
    * Initialize the toolbar
    */
   private void initializeToolBar() {
   }
   
   /**
    * Initialize the menu
    */
   private void initializeMenu() {
   }
   
   @Override
  	public void init(IViewSite site, IMemento memento) throws PartInitException {
  		super.init(site, memento);
  		controller.init(memento);
  	}

     @Override
    public void saveState(IMemento memento) {
       super.saveState(memento);
       controller.saveState(memento);
     }

	@Override
   public void setFocus() {
   }

	/**
	 * Posts the update to the display thread so it may be called from any thread; the text is
	 * shown without a style range.
	 */
	void setOutputText(final String text) {
		   getSite().getShell().getDisplay().asyncExec(
				   new Runnable() {
					   
			   public void run() {
				   outputText.setText(text);
			   }
		   });
    }

	void showErrorMessage(final String errorMessage) {
		// asyncExec runs runnables in the order they are posted, so the queued clear runs before
		// the message is set.
		clearOutput();
		getSite().getShell().getDisplay().asyncExec(
				   new Runnable() {
					   
			   public void run() {
				   outputText.setText(errorMessage);
				   // The range starts at 0 with the message's length, so the whole text is
				   // coloured; a 20-character message gives StyleRange(0, 20, ...).
				   outputText.setStyleRange(getErrorStyleRange(errorMessage.length()));
			   }
		   });
	}

	void showMatchResult(final String matchResult) {
		// Clears first, then shows the joined matches; an empty result string gives an empty
		// output with a zero-length range.
		clearOutput();
		getSite().getShell().getDisplay().asyncExec(
				   new Runnable() {
					   
			   public void run() {
				   outputText.setText(matchResult);
				   outputText.setStyleRange(getOutputStyleRange(matchResult.length()));
			   }
		   });
		
	}

	void clearOutput() {
		getSite().getShell().getDisplay().asyncExec(
				   new Runnable() {
					   
			   public void run() {
				   outputText.setText("");
			   }
		   });
	}
	
	private StyleRange getErrorStyleRange(int messageLength) {
		// Takes the first colour of the registry's "error" entry as foreground and the second as
		// background, so that entry must supply at least two colours.
		Color[] colors = ExtractUIPlugin.getPlugin().getTextStyleRegistry().getColors("error");
		return new StyleRange(0, messageLength, colors[0], colors[1]);
	}
	
	private StyleRange getOutputStyleRange(int messageLength) {
		// Same as the error range but uses the registry's "output" colours.
		Color[] colors = ExtractUIPlugin.getPlugin().getTextStyleRegistry().getColors("output");
		return new StyleRange(0, messageLength, colors[0], colors[1]);
	}
	
}
