/*
 * Builds JFace table viewers that list name variants, either from a plain list or from a name
 * variant profile, and sets up their columns with sorting, labels and editing. The two factory
 * methods pair a content provider (a single String input becomes a one-row placeholder) with a
 * shared label provider and a name comparator. createVariantTableViewerColumn then matches each
 * column's header text against the column constants and attaches a header-click sorter and a
 * column label provider. The Name column starts sorted ascending, which replaces the factory
 * comparator. Both editing supports pass edits to an EditProfileController instead of changing the
 * variant themselves.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.NameVariantProfile;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.extract.ui.ExtractUIPlugin;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

 /**
  * Class with helper methods for Table Viewer Objects to visualize Name Variant profiles.
  *
  */
public class VariantTableViewerHelper {
	
	/**
	 * Comparator bound to a table column; clicking the column header cycles
	 * between ascending, descending and unsorted.
	 */
	abstract static class ColumnViewerSorter extends ViewerComparator {
		  /**
		   * These values are multiplied into the result of doCompare, so ASC keeps the natural
		   * order and DESC reverses it. NONE is never used as a factor, because a NONE request
		   * removes the comparator instead.
		   */
		  public static final int ASC = 1;
		  public static final int NONE = 0;
		  public static final int DESC = -1;

		  /**
		   * Starts at NONE and is only written by setSorter when a non-NONE direction is applied,
		   * so after a NONE request it keeps its last value.
		   */
		  private int direction = 0;
		  private TableViewerColumn column;
		  private ColumnViewer viewer;

		  public ColumnViewerSorter(ColumnViewer viewer, TableViewerColumn column) {
			    this.column = column;
			    this.viewer = viewer;
			    // Each header click advances a cycle. If no comparator or a different one is
			    // installed, this sorter becomes active ascending. If it is already active, ASC
			    // goes to DESC and DESC goes to NONE.
			    this.column.getColumn().addSelectionListener(new SelectionAdapter() {
				      public void widgetSelected(SelectionEvent e) {
					        if (viewer.getComparator() != null) {
						          if (viewer.getComparator() == ColumnViewerSorter.this) {
							            // A NONE request removes the comparator, so the next click
							            // takes the null branch and restarts at ASC, even though
							            // direction still holds DESC.
							            int tdirection = direction;
					
							            if (tdirection == ASC) {
							              setSorter(ColumnViewerSorter.this, DESC);
							            } else if (tdirection == DESC) {
							              setSorter(ColumnViewerSorter.this, NONE);
							            }
						          }
						          else {
						        	  setSorter(ColumnViewerSorter.this, ASC);
						          }
					        } 
					        else {
					        	setSorter(ColumnViewerSorter.this, ASC);
					        }
				      }
			    });
		  }

		  /**
		   * Updates the sort indicator on this sorter's own column but stores the direction on the
		   * sorter argument; every caller in this class passes the sorter itself.
		   */
		  public void setSorter(ColumnViewerSorter sorter, int direction) {
			    if (direction == NONE) {
			    	// Clears the header arrow and uninstalls the comparator, so rows fall back to
			    	// content-provider order rather than to the factory's name comparator.
			    	column.getColumn().getParent().setSortColumn(null);
				    column.getColumn().getParent().setSortDirection(SWT.NONE);
				    viewer.setComparator(null);
			    } else {
				      column.getColumn().getParent().setSortColumn(column.getColumn());
				      sorter.direction = direction;
				      
				      if (direction == ASC) {
					        // ASC shows the SWT.DOWN indicator and DESC shows SWT.UP.
					        column.getColumn().getParent().setSortDirection(SWT.DOWN);
				      } else {
					        column.getColumn().getParent().setSortDirection(SWT.UP);
				      }
				
				      // When this sorter is already installed, only its direction changed, so an
				      // explicit refresh is needed to re-sort the rows. Otherwise installing the
				      // comparator makes the viewer re-sort.
				      if (viewer.getComparator() == sorter) {
					        viewer.refresh();
				      } else {
					        viewer.setComparator(sorter);
				      }			      
			    }
		  }

		  public int compare(Viewer viewer, Object e1, Object e2) {
			  // Example: if doCompare returns 3 under DESC (-1), the result is -3, so the pair is
			  // placed opposite to its ascending order.
			  return direction * doCompare(viewer, e1, e2);
		  }

		  protected abstract int doCompare(Viewer viewer, Object e1, Object e2);

	}
	
	// The ID of the Table Column with the values of the Names of all the variants of an entity
	public static final String NAME_COLUMN = "Name";
	// The ID of the Table Column with the values of the Types of all the variants of an entity
	public static final String TYPE_COLUMN = "Type";
	// The ID of the Table Column with the names of the languages of all the variants of an entity
	public static final String LANGUAGE_COLUMN = "Language";
	// The ID of the Table Column with the values that indicate which of the variants names of an entity
	// are valid or not
	public static final String IGNORE_COLUMN = "Ignored";
	


	/**
	 * Factory default ordering: a pair of Strings or a pair of variants is compared
	 * case-sensitively by text, so "Zed" sorts before "adam". Mixed or other pairs use
	 * ViewerComparator's label-based comparison.
	 */
	private static class VariantViewerComparator extends ViewerComparator {
		
		@Override
		public int compare(Viewer viewer, Object element1, Object element2) {
			
			if (element1 instanceof String && element2 instanceof String) {
				String str1 = (String) element1;
				String str2 = (String) element2;
				return str1.compareTo(str2);
			}
			else if (element1 instanceof NameVariant && element2 instanceof NameVariant) {
				String name1 = ((NameVariant) element1).getName();
				String name2 = ((NameVariant) element2).getName();
				
				return name1.compareTo(name2);
			}
			return super.compare(viewer, element1, element2);
		}
		
	}
	
	
	/**
	 * Table label provider: column 0 shows the name and column 1 the entity type's display name. A
	 * String placeholder row shows its text in column 0 and nothing in column 1.
	 */
	private static class VariantLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		public VariantLabelProvider() {
			super();
		}


		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null; // no image in the table
		}


		@Override
		public String getColumnText(Object element, int columnIndex) {
			
			if (element instanceof String) {
				switch (columnIndex) {
			    	case 0:
			    		return (String) element;
			    	case 1:
			    		return "";
			    	default:
			    		// Column indexes above 1 get a visible "unknown idx N" text instead of a
			    		// value.
			    		return "unknown idx " + columnIndex;
				}
			}
			else if (element instanceof NameVariant) {
				NameVariant nameVariant = (NameVariant) element;
				switch (columnIndex) {
			    	case 0:
			    		return nameVariant.getName();
			    	case 1:
			    		return getEntityTypeName(nameVariant.getType());
			    	default:
			    		return "unknown idx " + columnIndex;
				}
			}
			else {
				// Any other element, including null, is shown as the literal text "null".
				return "null";
			}
			
        }
		
		/**
		 * Looks up the type id through the plugin's extraction service on every label request, so
		 * the display name follows the service's current entity type registry.
		 */
		private String getEntityTypeName(String id) {
			
			ExtractionService es = ExtractUIPlugin.getExtractionService();
		    EntityType type = es.getEntityType(id);
		    
		    return type.getName();
		}
		
	}
	
	
	/**
	 * Content provider for List input: a String input gives one placeholder row, a List gives its
	 * elements in list order, and any other input, including null, gives no rows.
	 */
	private static class VariantListContentProvider extends StructuredContentProviderAdapter {
		public VariantListContentProvider() {
			super();
		}


		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object input) {
			
			if (input instanceof String) {
				return new String [] {(String) input};
			}
			else if (input instanceof List) {
				// The raw cast does not check the elements, so whatever the list holds becomes
				// rows.
				List<NameVariant> variants = (List) input;
				
				return variants.toArray();
			}
			else {
				return new Object[] {};
			}
			
		}
	}
	
	
	/**
	 * Content provider for profile input: it behaves the same way for a String input or any other
	 * input, but takes the rows from the profile's variant list.
	 */
	private static class NameVariantProfileContentProvider extends StructuredContentProviderAdapter {
		public NameVariantProfileContentProvider() {
			super();
		}


		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		@Override
		public Object[] getElements(Object input) {
			
			if (input instanceof String) {
				return new String [] {(String) input};
			}
			else if (input instanceof NameVariantProfile) {
				
				NameVariantProfile nvp = (NameVariantProfile) input;
				// Rows follow the order of getNameVariants until a comparator sorts them.
				List<NameVariant> variants = nvp.getNameVariants();
				
				return variants.toArray();
			}
			else {
				return new Object[] {};
			}
			
		}
	}
	
	/**
	 * Makes the name cell editable with a text editor. The editor is created on first use and
	 * reused for every row of the same table.
	 */
	public static class EditingSupportNameColumn extends EditingSupport {
		private final TableViewer tableViewer;
		private TextCellEditor cellEditor;
		private final EditProfileController controller;

		public EditingSupportNameColumn(TableViewer viewer, EditProfileController controller) {
			super(viewer);
			
			this.tableViewer = viewer;
			this.controller = controller;
		}

		
		@Override
		protected CellEditor getCellEditor(Object element) {
		    if (cellEditor == null) {
		        cellEditor = new TextCellEditor(tableViewer.getTable());
		    }
			
			return cellEditor;
		}

		
		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		
		@Override
		protected Object getValue(Object element) {
		    // Assumes every editable row is a NameVariant. A String placeholder row would fail
		    // this cast.
		    return ((NameVariant)element).getName();
		}

		
		@Override
		protected void setValue(Object element, Object value) {
		    // The new text goes to the controller unchanged, so any validation, model update or
		    // refresh is the controller's job.
		    controller.changeNameOfVariant((NameVariant)element, (String) value);
		}
		
		
	}
	
	/**
	 * Makes the Ignored cell editable through a checkbox editor and passes the new state to the
	 * controller.
	 */
	public static class EditingSupportIgnoreColumn extends EditingSupport {
		private final EditProfileController controller;

		public EditingSupportIgnoreColumn(TableViewer tableViewer, EditProfileController controller) {
			super(tableViewer);
			
			this.controller = controller;
		}

		
		@Override
		protected CellEditor getCellEditor(Object element) {
			// A new checkbox editor with no parent widget is created on every edit request rather
			// than cached.
			CheckboxCellEditor cellEditor = new CheckboxCellEditor(null, SWT.CHECK);
			
			return cellEditor;
		}

		
		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		
		@Override
		protected Object getValue(Object element) {
		    // The editor value is isValid, so true means the variant is valid. The column label
		    // shows "ignored" only when this value is false.
		    return ((NameVariant)element).isValid();
		}

		
		@Override
		protected void setValue(Object element, Object value) {
		    controller.changeValidStateOfVariant((NameVariant) element, (Boolean) value);
		}
		
	}
	
	


	
	/**
	 * Use this factory for viewers whose input is a List of variants or a String placeholder.
	 */
	public static TableViewer createVariantTableViewer(Table aTable) {
		
		TableViewer entityTableViewer = new TableViewer(aTable);
        entityTableViewer.setContentProvider(new VariantListContentProvider());
        entityTableViewer.setLabelProvider(new VariantLabelProvider());
        entityTableViewer.setComparator(new VariantViewerComparator());
        
        return entityTableViewer;
	}
	
	
	/**
	 * Use this factory for viewers whose input is a NameVariantProfile or a String placeholder.
	 */
	public static TableViewer createNameVariantProfileTableViewer(Table aTable) {
		
		TableViewer aliasTableViewer = new TableViewer(aTable);
        aliasTableViewer.setContentProvider(new NameVariantProfileContentProvider());
        aliasTableViewer.setLabelProvider(new VariantLabelProvider());
        aliasTableViewer.setComparator(new VariantViewerComparator());
        
        return aliasTableViewer;
	}
	


	
	/**
	 * Initializes the Columns to create for the Table viewer that visualizes Name Variants   
	 * 
	 * @param tableViewer parent viewer of the columns
	 * @param column table column that defines the column object that it is going to be created
	 * @return the created viewer column
	 */
	public static TableViewerColumn createVariantTableViewerColumn(TableViewer tableViewer, TableColumn column) {
		
		// The header text picks the behavior. A column whose text matches none of the four
		// constants gets neither a sorter nor a column label provider.
		TableViewerColumn tvColumn = new TableViewerColumn(tableViewer, column);		
	    ColumnViewerSorter cSorter = null;
	    
	    // If the column to initialize is the one associated to the names of the variants
	    if (column.getText().equals(VariantTableViewerHelper.NAME_COLUMN)) {
	    	cSorter = new ColumnViewerSorter(tableViewer, tvColumn) {
	    		protected int doCompare(Viewer viewer, Object o1, Object o2) {
	    			NameVariant nv1 = (NameVariant) o1;
	    			NameVariant nv2 = (NameVariant) o2;
		    	    // Case-insensitive, so "bob" sorts after "Alice", unlike the factory
		    	    // comparator, which puts every uppercase initial first.
		    	    return nv1.getName().compareToIgnoreCase(nv2.getName());
	    		}
	    	};
	    	
	    	tvColumn.setLabelProvider(new ColumnLabelProvider() {			
		        public String getText(Object element) {
		            if (element instanceof String) {
		    	    	return (String) element; 
		            }
		            else if (element instanceof NameVariant) {
		        	    return ((NameVariant) element).getName();
		            }
		            else {
		        	    return "";
		            }
		        }
	    	});
	    	
	    	// Only the Name column is activated at creation, which replaces the viewer's existing
	    	// comparator. Its doCompare casts both elements to NameVariant, so rows must be
	    	// variants while it is active.
	    	cSorter.setSorter(cSorter, ColumnViewerSorter.ASC);
	    }
	    
	    // If the column to initialize is the one associated to the types of the variants
	    if (column.getText().equals(VariantTableViewerHelper.TYPE_COLUMN)) {
	    	cSorter = new ColumnViewerSorter(tableViewer, tvColumn) {
	    		protected int doCompare(Viewer viewer, Object o1, Object o2) {
	    			NameVariant nv1 = (NameVariant) o1;
	    			NameVariant nv2 = (NameVariant) o2;
		    	    // Sorts by the raw type id, and this column's label also shows the raw id,
		    	    // while VariantLabelProvider shows the type's display name.
		    	    return nv1.getType().compareToIgnoreCase(nv2.getType());
	    	    }
	    	};
	    	
	    	tvColumn.setLabelProvider(new ColumnLabelProvider() {		
                public String getText(Object element) {
                	if (element instanceof String) {
                		return ""; 
                	}
                	else if (element instanceof NameVariant) {
                	    return ((NameVariant) element).getType();
                	}
                	else {
                	    return "";
                    }
                }		    	
	    	});
	    }
	    	
	    // If the column to initialize is the one associated to the Ignored column
	    if (column.getText().equals(VariantTableViewerHelper.IGNORE_COLUMN)) {
	    	cSorter = new ColumnViewerSorter(tableViewer, tvColumn) {
	    		protected int doCompare(Viewer viewer, Object o1, Object o2) {
	    			NameVariant nv1 = (NameVariant) o1;
	    			NameVariant nv2 = (NameVariant) o2;
		    	              	    
	    			// Ascending puts invalid (ignored) variants first. Example: with nv1 invalid
	    			// and nv2 valid the result is -1, so nv1 comes first, and DESC reverses this.
	    			if (nv1.isValid()) {
	    				if (nv2.isValid()) {
	    					return 0;
	    				}
	    				// VALUE false always before true
	    				else if (!nv2.isValid()) {
	    					return 1;
	    				}
	    			}
	    			else {
	    				// VALUE false always before true
	    				if (nv2.isValid()) {
	    					return -1;
	    				}
	    				else if (!nv2.isValid()) {
	    					return 0;
	    				}
	    			}
	    			
	    			return 0;

	    		}
	    	};
	    	
	    	tvColumn.setLabelProvider(new ColumnLabelProvider() {
	            public Image getImage(Object element) {
	        	    return null;
	            }
	
	            public String getText(Object element) {
	        	    if (element instanceof NameVariant) {
	        		    NameVariant nv = (NameVariant) element;
	        		    
	                	if (!nv.isValid()) {
	                	    return "ignored";
	                	}
	          
	        		    return "";
	                }
	                else {
	            		// Non-variant rows show toString, so a String placeholder shows its own
	            		// text here. A null element would throw at this call.
	            		return element.toString();
	                }
	            }
	    	});
	    }
	    
	    // If the column to initialize is the one associated to the languages of the variants
	    if (column.getText().equals(VariantTableViewerHelper.LANGUAGE_COLUMN)) {
	    	cSorter = new ColumnViewerSorter(tableViewer, tvColumn) {
	    		protected int doCompare(Viewer viewer, Object o1, Object o2) {
	    			NameVariant nv1 = (NameVariant) o1;
	    			NameVariant nv2 = (NameVariant) o2;
	    			
		    	    // Compares the whole getLanguages text case-insensitively, not individual
		    	    // languages.
		    	    return nv1.getLanguages().compareToIgnoreCase(nv2.getLanguages());
	    		}
	    	};
	    	
	    	tvColumn.setLabelProvider(new ColumnLabelProvider() {
                public String getText(Object element) {
                	if (element instanceof String) {
                		return "";
                	} 
                	else if (element instanceof NameVariant) {
                		NameVariant nv = (NameVariant) element;

                		// The language text is shown exactly as getLanguages returns it.
                		return nv.getLanguages();
                	}
                	else {
                		return "";
                	}
                }
	    	});
	    }
	    
	    // The returned column has its sorter and label provider attached but no editing support;
	    // callers attach EditingSupportNameColumn or EditingSupportIgnoreColumn separately.
	    return tvColumn;
	}

}
