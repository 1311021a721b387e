/*
 * Builds a form's Android view tree from a flat list of gsEditor records, and takes it apart again
 * per record. CreateComponentsFromEditorCollection walks the list and keeps the records whose
 * parent is the given editor. It builds each through a Construct_ method that stores the new
 * control on the record, adds the control's view to the current container and positions it from
 * shared row counters. It then recurses with that record as parent and its control as container.
 * Grid children become columns instead of views, and grids and tab components are finished only
 * after their children. DestructEditor releases the domain object and the control held by one
 * record.
 */
package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditButtonSimple;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditDay;
import com.zenvatix.siobase.gateway.gsAbstractEditDummy;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditMemo;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siobase.gateway.gsAbstractEditPanelLinear;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siobase.gateway.gsAbstractEditTabPage;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.gateway.gsAbstractPage;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the view tree for a form from a flat list of gsEditor records, links each editor to its
 * component and lays controls out row by row. The counters below are static, so they carry over
 * across every recursion level of one build, and calls must not interleave. A top-level call
 * (null parent) resets them.
 */
public class gsComponentCreator {

    /**
     * Running number, increased once per matched record in visiting order, grid columns included.
     * After a reset, the first matched record of a top-level build gets 60000. Placement and
     * SetNextEditor receive these numbers to refer to earlier controls.
     */
    private static int idActual = 59999;
    /**
     * Number of the first control of the current row. The first control of the next row is placed
     * below it. It is -1 only until the first control is placed.
     */
    private static int idLastLine = -1;
    /**
     * Y position of the current row, shared by every recursion level. The value -1 means no row
     * has started, so no spacer is added and no below-of placement is made for the first control.
     */
    private static int idLastRow = -1;

    /**
     * Restores the three counters to their starting values. Only the top-level call in this class
     * runs it, so nested calls keep numbering on from their parent.
     */
    private static void ResetEditors() {
        idLastLine = -1;
        idLastRow = -1;
        idActual = 59999;
    }

    /**
     * Recursive builder. pEditors is the whole list and is scanned in full at every level, once
     * for each record visited, so list order decides view order and row breaks.
     * pComponentContainer decides where views go. A LinearLayout or a gsAbstractEditTabPage
     * receives most controls, a gsAbstractPage receives tab components, and a
     * gsAbstractEditTabComponent receives tab pages. For any other container object, this code
     * adds no view. Each record's children are built right after it, before its next sibling.
     */
    public static void CreateComponentsFromEditorCollection(ArrayList<gsEditor> pEditors, gsEditor pParent, Context pContext, Object pComponentContainer) {
        // A top-level call starts a new form, so numbering and rows start afresh.
        if (pParent == null)
            ResetEditors();
        // Last Edit record handled by this call, used to chain each Edit to the next one in the
        // same container. It is local, so Edits in different containers are never chained to each
        // other.
        gsEditor mPrevEdit = null;
        // Number of the previous control placed by this call; starts at the last number handed out.
        int mPrevId = idActual;

        // Raw iterator over the full list. Records that belong to other parents are skipped by the
        // Match test below.
        for (Iterator iterator = pEditors.iterator(); iterator.hasNext(); ) {
            gsEditor loopEditor = (gsEditor) iterator.next();
            // Match treats two nulls as equal, so a top-level call with null pParent picks the
            // records that have no parent editor.
            if (Match(loopEditor.getEditorParent(), pParent)) {

                // The increment happens before any branch, so a grid column also uses up a number
                // even though it gets no view or placement.
                idActual++;

                // Children of a Grid are handed to the grid as columns. They get no spacer, no
                // view of their own and no row placement.
                Boolean mIgnoreRows = false;

                if (pParent != null) {
                    if (pParent.getEditorKind() == pEnum.EditorKindEnum.Grid) {
                        mIgnoreRows = true;
                    }
                }

                if (!mIgnoreRows) {
                    // A row change is detected against the shared idLastRow. The first child
                    // inside a container is therefore compared with the row of the last control
                    // placed at any level, usually its parent. A child with the parent's Y
                    // position continues that row.
                    if (loopEditor.getEditorYPos() != idLastRow) {
                        // A spacer goes only between rows. Nothing is added before the very first
                        // row of a build.
                        if (idLastRow != -1) {

                            // The spacer is built directly, not through a Construct_ method. It is
                            // stored on no record and takes no number from idActual, so placement
                            // never refers to it.
                            gsAbstractEditDummy mControl = new gsAbstractEditDummy();

                            // The context must be set before CreateVisualComponent builds the
                            // spacer's view.
                            mControl.setContext(pContext);
                            mControl.CreateVisualComponent();

                            // The spacer only reaches a LinearLayout or a tab page container. In
                            // any other container, rows are separated by placement alone.
                            if (pComponentContainer instanceof android.widget.LinearLayout) {
                                ((android.widget.LinearLayout) pComponentContainer).addView((android.view.View) mControl.getComponent());
                            }
                            // A tab page is not a view group here. Its body views go through the
                            // owning tab component, keyed by the page's codigo.
                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) mControl.getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }
                        }
                    }

                    // Each case calls a Construct_ method, which stores the new control on the
                    // record through setComponentReference. The case then reads the control back
                    // to add its view, so the constructor must run first. Kinds without a case
                    // build nothing here.
                    switch (loopEditor.getEditorKind()) {
                        case ButtonsGrid:
                            // A buttons grid takes its data source from the editor itself rather
                            // than from a field, and in Edit mode it writes selection changes back
                            // to a table.
                            Construct_ButtonsGrid(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case Grid:
                            // The grid is built empty. Its child records are added later as
                            // columns by the recursive call, and DoNow runs once that call
                            // returns.
                            Construct_Grid(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case Memo:
                            Construct_Memo(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case TabComponent:
                            // A tab component is not added to a tab page container. On a
                            // gsAbstractPage it is added through AddBodyComponent with the
                            // record's layer instead.
                            Construct_TabComponent(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            // The record's layer is passed on, so the page decides which body
                            // layer receives the tab component.
                            if (pComponentContainer instanceof gsAbstractPage) {
                                ((gsAbstractPage) pComponentContainer).AddBodyComponent((android.view.View) ((gsAbstractEditTabComponent) loopEditor.getComponentReference()).getComponent(), loopEditor.getLayer());
                            }

                            break;

                        case TabPage:
                            // The page object gets pParent's control, the tab component being
                            // built one level up, not the context. A TabPage record therefore has
                            // to be a child of a TabComponent record.
                            Construct_TabComponentPage(loopEditor, pParent);

                            // Pages are only registered when the container is the tab component
                            // control, which is the case when the recursive call runs for a
                            // TabComponent record. No view is added for the page itself.
                            if (pComponentContainer instanceof gsAbstractEditTabComponent) {
                                // The scroll flag chooses the AddNewPage overload: scrollable
                                // pages use the three-argument form, and others pass an extra
                                // false. The page name passed here is the same value stored as the
                                // page's codigo.
                                if (loopEditor.getTabPageIsScrollable()) {
                                    ((gsAbstractEditTabComponent) pComponentContainer).AddNewPage(loopEditor.getEditorName(), loopEditor.getEditorLabel(), true);
                                } else {
                                    ((gsAbstractEditTabComponent) pComponentContainer).AddNewPage(loopEditor.getEditorName(), loopEditor.getEditorLabel(), true, false);
                                }
                            }

                            break;

                        case Label:
                            Construct_Label(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case Button:
                            Construct_Button(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case Edit:
                            Construct_Edit(loopEditor, pContext);

                            // Links the previous Edit in this container to the one being built,
                            // both on the control and on the record. Example: Edits numbered 60003
                            // and 60005 with a label between them give the first control
                            // SetNextEditor(60005).
                            if (mPrevEdit != null) {
                                ((gsAbstractEditText) mPrevEdit.getComponentReference()).SetNextEditor(idActual);
                                mPrevEdit.setNextEditor(loopEditor);
                            }

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            // Only Edit records move mPrevEdit, so labels or other kinds between
                            // two Edits do not break the chain.
                            mPrevEdit = loopEditor;
                            break;

                        case Switch:
                            Construct_Switch(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case Lookup:
                            Construct_Lookup(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case ComboBox:
                            // A combo box reads its list from the editor's data domain, which it
                            // may store on the record for DestructEditor to release.
                            Construct_ComboBox(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case ComboDate:
                            Construct_ComboDate(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case Image:
                            Construct_Image(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case Panel:
                            Construct_Panel(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case PanelLinear:
                            Construct_PanelLinear(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        case DateRange:
                            Construct_DateRange(loopEditor, pContext);

                            if (pComponentContainer instanceof LinearLayout) {
                                ((LinearLayout) pComponentContainer).addView((View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent());
                            }

                            if (pComponentContainer instanceof gsAbstractEditTabPage) {
                                ((gsAbstractEditTabPage) pComponentContainer).tabComponent.AddBodyComponent((android.view.View) ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).getComponent(), ((gsAbstractEditTabPage) pComponentContainer).codigo);
                            }

                            break;

                        default:
                            break;
                    }

                    // Placement runs after the view has been added. The first control of a row is
                    // put below idLastLine, the first control of the previous row, and aligned
                    // left. Later controls in the same row are placed beside mPrevId, the number
                    // of the previous sibling placed by this call, whether or not that sibling
                    // had children.
                    if (loopEditor.getEditorYPos() != idLastRow) {
                        // Only rows after the first get a below-of link. In both branches this
                        // control becomes the first control of the new row.
                        if (idLastRow != -1) {
                            ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).toBelowOf(idLastLine);
                            idLastLine = idActual;
                        } else {
                            idLastLine = idActual;
                        }

                        // The new row's Y is remembered for every level. The next record, even in
                        // a child container, is compared with it.
                        idLastRow = loopEditor.getEditorYPos();
                        idLastLine = idActual;

                        ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).toLeftAlign();
                    } else {
                        // misma fila: se coloca a la derecha del componente anterior
                        ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).toTopOf(mPrevId);
                        ((gsAbstractEditBaseControl) loopEditor.getComponentReference()).toRightOf(mPrevId);
                    }
                    // Set only for placed controls, so grid columns never become the control a
                    // later sibling is placed beside. At the start of a call, it holds the
                    // parent's own number.
                    mPrevId = idActual;
                } else {
                    ((gsAbstractEditGrid) pParent.getComponentReference()).AddColumn(loopEditor);
                }

                // The recursion runs for every matched record, leaves included. The record's
                // control becomes the container, so tab components receive pages, tab pages
                // receive body controls and grids receive columns.
                CreateComponentsFromEditorCollection(pEditors, loopEditor, pContext, loopEditor.getComponentReference());

                // A grid nested directly inside another grid is a column, so it has no control of
                // its own to finish.
                if (!mIgnoreRows) {
                    // pintar grid una vez se con las columnas padre correspondientes
                    if (loopEditor.getEditorKind() == pEnum.EditorKindEnum.Grid) {
                        // The null check guards against a Grid record whose control was not set.
                        if (loopEditor.getComponentReference() != null) {
                            ((gsAbstractEditGrid) loopEditor.getComponentReference()).DoNow();
                        }
                    }
                }

                // presentar el tabcomponent a la finalización del proceso
                if (loopEditor.getEditorKind() == pEnum.EditorKindEnum.TabComponent) {
                    ((gsAbstractEditTabComponent) loopEditor.getComponentReference()).Run();
                }
            }

        }
    }

    /**
     * Links a page to the tab component control stored on the enclosing record. codigo is the
     * editor name, the same key used by AddNewPage and by AddBodyComponent for the page's
     * children. The enclosing record has to be built first, which the main loop ensures by
     * constructing a parent before recursing.
     */
    private static void Construct_TabComponentPage(gsEditor pEditor, gsEditor pTabContainer) {
        gsAbstractEditTabPage mTabPage = new gsAbstractEditTabPage();

        mTabPage.codigo = pEditor.getEditorName();
        mTabPage.tabComponent = (gsAbstractEditTabComponent) pTabContainer.getComponentReference();

        pEditor.setComponentReference(mTabPage);
    }

    private static void Construct_ComboDate(gsEditor pEditor, Context pContext) {
    }

    private static void Construct_Lookup(gsEditor pEditor, Context pContext) {
    }

    /**
     * Follows the common sequence: editor, context and caption, then SetValuesFromEditor, then
     * data binding, and CreateVisualComponent last. Every setting is in place before the view is
     * built.
     */
    private static void Construct_ComboBox(gsEditor pEditor, Context pContext) {
        gsAbstractEditComboBox mCombo = new gsAbstractEditComboBox();
        mCombo.setEditor(pEditor);
        mCombo.setContext(pContext);
        mCombo.setCaption(pEditor.getEditorLabel());

        mCombo.SetValuesFromEditor();

        // Binding comes from the field's data source. The cursor is fetched once, at build time.
        if (pEditor.getEditorField() != null) {
            if (pEditor.getEditorField().getDataSource() != null) {
                mCombo.setDataSource((gsGenericDataSource) pEditor.getEditorField().getDataSource());
                mCombo.setDataCursor(((gsGenericDataSource) pEditor.getEditorField().getDataSource()).GetCursor());
            }
        }

        // A domain of kind AsIs, or no domain found, leaves the combo box without a lookup list.
        // Any other kind gets a fresh instance from InstanciaDomain, stored on the record so
        // DestructEditor can Destroy it. The lookup list, key and display path come from that
        // instance.
        gsDataDomain mDataDomain = gsCommonDomains.GetDataDomainFindById(pEditor.getEditorDomain());
        if (mDataDomain != null) {
            if (mDataDomain.getDomain_Kind() != pEnum.DataDomainKind.AsIs) {
                mDataDomain = gsDataDomainWrapper.InstanciaDomain(pEditor.getEditorDomain());

                pEditor.setEditorDomainObject(mDataDomain);

                mCombo.setDataSourceList(mDataDomain.getDomain_Lookup().getLookupSourceList());
                mCombo.setDataSourceListKey(mDataDomain.getDomain_Lookup().getLookupSourceKey());
                mCombo.setDataSourceListPath(mDataDomain.getDomain_Lookup().getLookupSourceDisplay());
            }
        }

        mCombo.CreateVisualComponent();

        pEditor.setComponentReference(mCombo);
    }

    private static void Construct_DateRange(gsEditor pEditor, Context pContext) {
    }

    /**
     * Without a field, the switch is not required, is read-only, has no data source, and its
     * editor is cleared again after being set at the start. The yes and no keys and texts come
     * from the domain lookup's True and False status entries.
     */
    private static void Construct_Switch(gsEditor pEditor, Context pContext) {
        gsAbstractEditSwitch mSwitch = new gsAbstractEditSwitch();
        mSwitch.setEditor(pEditor);
        mSwitch.setContext(pContext);
        mSwitch.setCaption(pEditor.getEditorLabel());

        if (pEditor.getEditorField() != null) {
            mSwitch.setRequired(pEditor.getEditorField().getFieldRequired());
            mSwitch.setOnlyRead(pEditor.getEditorField().getFieldOnlyRead());

            mSwitch.setEditor(pEditor);
        } else {
            mSwitch.setRequired(false);
            mSwitch.setOnlyRead(true);

            mSwitch.setDataSource(null);
            mSwitch.setEditor(null);
        }

        // Uses the shared domain found by id, not a new instance, so nothing is stored on the
        // record for DestructEditor. It expects the domain to be found with True and False lookup
        // entries.
        gsDataDomain mDataDomain = gsCommonDomains.GetDataDomainFindById(pEditor.getEditorDomain());

        mSwitch.setValueYes(mDataDomain.getDomain_Lookup().GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum.True));
        mSwitch.setValueNo(mDataDomain.getDomain_Lookup().GetStatusKey(pEnum.gsDataDomainLookUpValueStatEnum.False));

        mSwitch.setTextYes(mDataDomain.getDomain_Lookup().GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum.True));
        mSwitch.setTextNo(mDataDomain.getDomain_Lookup().GetStatusValue(pEnum.gsDataDomainLookUpValueStatEnum.False));

        mSwitch.SetValuesFromEditor();

        // Binding comes after SetValuesFromEditor and before CreateVisualComponent, in the same
        // order as the other field-bound controls.
        if (pEditor.getEditorField() != null) {
            if (pEditor.getEditorField().getDataSource() != null) {
                mSwitch.setDataSource((gsGenericDataSource) pEditor.getEditorField().getDataSource());
                mSwitch.setDataCursor(((gsGenericDataSource) pEditor.getEditorField().getDataSource()).GetCursor());
            }
        }

        mSwitch.CreateVisualComponent();

        pEditor.setComponentReference(mSwitch);
    }

    /**
     * A grid binds to the editor's own data source rather than a field's. Columns are added later
     * through AddColumn and drawn by DoNow.
     */
    private static void Construct_Grid(gsEditor pEditor, Context pContext) {
        gsAbstractEditGrid mGrid = new gsAbstractEditGrid();
        mGrid.setEditor(pEditor);
        mGrid.setContext(pContext);
        mGrid.setCaption(pEditor.getEditorLabel());

        mGrid.SetValuesFromEditor();

        if (pEditor.getDataSource() != null) {
            mGrid.setDataSource((gsGenericDataSource) pEditor.getDataSource());
            mGrid.setDataCursor(((gsGenericDataSource) pEditor.getDataSource()).GetCursor());
        }

        mGrid.CreateVisualComponent();

        pEditor.setComponentReference(mGrid);
    }

    /**
     * No data binding is done here. Pages arrive through AddNewPage while the children are built,
     * and Run is called once they are all built.
     */
    private static void Construct_TabComponent(gsEditor pEditor, Context pContext) {
        gsAbstractEditTabComponent mTabComponent = new gsAbstractEditTabComponent();
        mTabComponent.setEditor(pEditor);
        mTabComponent.setContext(pContext);
        mTabComponent.setCaption(pEditor.getEditorLabel());

        mTabComponent.SetValuesFromEditor();
        mTabComponent.CreateVisualComponent();

        pEditor.setComponentReference(mTabComponent);
    }

    /**
     * A label is bound to its field's data source when there is one. Otherwise it is built
     * unbound.
     */
    private static void Construct_Label(gsEditor pEditor, Context pContext) {
        gsAbstractEditLabel mLabel = new gsAbstractEditLabel();
        mLabel.setEditor(pEditor);
        mLabel.setContext(pContext);
        mLabel.setCaption(pEditor.getEditorLabel());

        mLabel.SetValuesFromEditor();

        if (pEditor.getEditorField() != null) {
            if (pEditor.getEditorField().getDataSource() != null) {
                mLabel.setDataSource((gsGenericDataSource) pEditor.getEditorField().getDataSource());
                mLabel.setDataCursor(((gsGenericDataSource) pEditor.getEditorField().getDataSource()).GetCursor());
            }
        }

        mLabel.CreateVisualComponent();

        pEditor.setComponentReference(mLabel);
    }

    /**
     * A memo follows the same field-bound sequence as Edit.
     */
    private static void Construct_Memo(gsEditor pEditor, Context pContext) {
        gsAbstractEditMemo mMemo = new gsAbstractEditMemo();

        mMemo.setEditor(pEditor);

        mMemo.setContext(pContext);
        mMemo.setCaption(pEditor.getEditorLabel());

        mMemo.SetValuesFromEditor();

        if (pEditor.getEditorField() != null) {
            if (pEditor.getEditorField().getDataSource() != null) {
                mMemo.setDataSource((gsGenericDataSource) pEditor.getEditorField().getDataSource());
                mMemo.setDataCursor(((gsGenericDataSource) pEditor.getEditorField().getDataSource()).GetCursor());
            }
        }

        mMemo.CreateVisualComponent();

        pEditor.setComponentReference(mMemo);
    }

    /**
     * SetNextEditor is called on this control later, from the main loop, once the next Edit in the
     * same container exists.
     */
    private static void Construct_Edit(gsEditor pEditor, Context pContext) {
        gsAbstractEditText mEdit = new gsAbstractEditText();

        mEdit.setEditor(pEditor);

        mEdit.setContext(pContext);
        mEdit.setCaption(pEditor.getEditorLabel());

        mEdit.SetValuesFromEditor();

        if (pEditor.getEditorField() != null) {
            if (pEditor.getEditorField().getDataSource() != null) {
                mEdit.setDataSource((gsGenericDataSource) pEditor.getEditorField().getDataSource());
                mEdit.setDataCursor(((gsGenericDataSource) pEditor.getEditorField().getDataSource()).GetCursor());
            }
        }

        mEdit.CreateVisualComponent();

        pEditor.setComponentReference(mEdit);
    }

    /**
     * Panels get no data binding. Their children are built into the returned control by the
     * recursive call.
     */
    private static void Construct_Panel(gsEditor pEditor, Context pContext) {
        gsAbstractEditPanel mPanel = new gsAbstractEditPanel();

        mPanel.setEditor(pEditor);

        mPanel.setContext(pContext);
        mPanel.setCaption(pEditor.getEditorLabel());

        mPanel.SetValuesFromEditor();

        mPanel.CreateVisualComponent();

        pEditor.setComponentReference(mPanel);
    }

    /**
     * Same sequence as Construct_Panel, with a gsAbstractEditPanelLinear control.
     */
    private static void Construct_PanelLinear(gsEditor pEditor, Context pContext) {
        gsAbstractEditPanelLinear mPanel = new gsAbstractEditPanelLinear();

        mPanel.setEditor(pEditor);

        mPanel.setContext(pContext);
        mPanel.setCaption(pEditor.getEditorLabel());

        mPanel.SetValuesFromEditor();

        mPanel.CreateVisualComponent();

        pEditor.setComponentReference(mPanel);
    }

    /**
     * Besides field binding, an image control takes cursorCategorias and cursorImagenes from
     * gsGenericCommonValues as they are at build time.
     */
    private static void Construct_Image(gsEditor pEditor, Context pContext) {
        gsAbstractEditImage mImage = new gsAbstractEditImage();
        mImage.setEditor(pEditor);
        mImage.setContext(pContext);
        mImage.setCaption(pEditor.getEditorLabel());

        mImage.SetValuesFromEditor();

        mImage.cursorCategorias = gsGenericCommon.gsGenericCommonValues.cursorCategorias;
        mImage.cursorImagenes = gsGenericCommon.gsGenericCommonValues.cursorImagenes;

        if (pEditor.getEditorField() != null) {
            if (pEditor.getEditorField().getDataSource() != null) {
                mImage.setDataSource((gsGenericDataSource) pEditor.getEditorField().getDataSource());
                mImage.setDataCursor(((gsGenericDataSource) pEditor.getEditorField().getDataSource()).GetCursor());
            }
        }

        mImage.CreateVisualComponent();

        pEditor.setComponentReference(mImage);
    }

    /**
     * Unlike the other constructors, it takes a WebView supplied by the caller and hands it to the
     * control before the view is built.
     */
    private static void Construct_Web(gsEditor pEditor, Context pContext, WebView pWeb) {
        gsAbstractEditWeb mWeb = new gsAbstractEditWeb();
        mWeb.setEditor(pEditor);
        mWeb.setContext(pContext);
        mWeb.setCaption(pEditor.getEditorLabel());
        mWeb.setWebView(pWeb);

        mWeb.SetValuesFromEditor();

        mWeb.CreateVisualComponent();

        pEditor.setComponentReference(mWeb);
    }

    /**
     * A button gets no data binding, only the values from its editor record.
     */
    private static void Construct_Button(gsEditor pEditor, Context pContext) {
        gsAbstractEditButton mButton = new gsAbstractEditButton();

        mButton.setEditor(pEditor);

        mButton.setContext(pContext);
        mButton.setCaption(pEditor.getEditorLabel());

        mButton.SetValuesFromEditor();

        mButton.CreateVisualComponent();

        pEditor.setComponentReference(mButton);
    }

    /**
     * Same sequence as Construct_Button, with a gsAbstractEditButtonSimple control.
     */
    private static void Construct_Button_Simple(gsEditor pEditor, Context pContext) {
        gsAbstractEditButtonSimple mButton = new gsAbstractEditButtonSimple();

        mButton.setEditor(pEditor);

        mButton.setContext(pContext);
        mButton.setCaption(pEditor.getEditorLabel());

        mButton.SetValuesFromEditor();

        mButton.CreateVisualComponent();

        pEditor.setComponentReference(mButton);
    }

    /**
     * A buttons grid binds to the editor's own data source. In Edit mode it also gets a listener
     * that writes each check or uncheck back to the table.
     */
    private static void Construct_ButtonsGrid(gsEditor pEditor, Context pContext) {
        gsAbstractEditGridView mButtonsGrid = new gsAbstractEditGridView();

        mButtonsGrid.setEditor(pEditor);

        mButtonsGrid.setContext(pContext);
        mButtonsGrid.setCaption(pEditor.getEditorLabel());

        mButtonsGrid.SetValuesFromEditor();

        if (pEditor.getDataSource() != null) {
            mButtonsGrid.setDataSource((gsGenericDataSource) pEditor.getDataSource());
            mButtonsGrid.setDataCursor(((gsGenericDataSource) pEditor.getDataSource()).GetCursor());
        }

        mButtonsGrid.CreateVisualComponent();

        pEditor.setComponentReference(mButtonsGrid);

        if (pEditor.getButtonsGridMode() == pEnum.ButtonsGridModeEnum.Edit) {
            // The listener's pEditor parameter is the record passed in by the grid view, and it
            // hides the method's pEditor. Every check below uses that parameter. A missing data
            // source, table name or key list ends the call without writing anything.
            mButtonsGrid.setOnItemMultiSelectChange(new gsAbstractEditGridView.OnItemMultiSelectChange() {
                @Override
                public void onChange(gsEditor pEditor, int position, boolean pIsChecked) {
                    if (pEditor != null) {
                        gsGenericDataSource ds = (gsGenericDataSource) pEditor.getDataSource();

                        if (ds != null) {
                            if (pBasics.isNotNullAndEmpty(pEditor.getTableName())) {
                                if (pEditor.getKeyFields() != null) {
                                    // One value for each key field, bound in order to the ?
                                    // markers of the where clause.
                                    String[] logValues = new String[pEditor.getKeyFields().length];

                                    // Moves the cursor to the changed item so the key values are
                                    // read from that row.
                                    ds.GetCursor().moveToPosition(position);

                                    String sql = "";

                                    int ix = 0;

                                    // Builds an AND-joined equality clause. Keys {id, line} give
                                    // "id=? and line=?", with values taken from the current row.
                                    for (String llave : pEditor.getKeyFields()) {
                                        if ("".equals(sql)) {
                                            sql = sql + llave + "=?";
                                        } else {
                                            sql = sql + " and " + llave + "=?";
                                        }

                                        // Any failure reading a key column abandons the update
                                        // silently, before anything is written.
                                        try {
                                            logValues[ix] = ds.GetCursor().getString(llave);
                                            ix++;
                                        } catch (Exception ex) {
                                            return;
                                        }
                                    }

                                    ContentValues values = new ContentValues();

                                    // A checked item stores "A" in the field named by
                                    // getFieldSelected, and an unchecked item stores "I".
                                    if (pIsChecked) {
                                        values.put(pEditor.getFieldSelected().getFieldName(), "A");
                                    } else {
                                        values.put(pEditor.getFieldSelected().getFieldName(), "I");
                                    }

                                    // The cursor is refreshed only when Modify reports success. On
                                    // failure the cursor keeps its old rows.
                                    if (ds.Modify(pEditor.getTableName(), values, sql, logValues) == true) {
                                        ds.RefreshCursor();
                                    }
                                }
                            }
                        }
                    }
                }});

        }
    }

    /**
     * Null-safe equality for parent records: two nulls match, a null and a non-null never match,
     * and otherwise equals decides. With null y, equals returns false by its contract.
     */
    private static boolean Match(gsEditor x, gsEditor y) {
        if (x == null && y == null) {
            return true;
        }

        if (x == null && y != null) {
            return false;
        }

        if (x.equals(y)) {
            return true;
        } else
            return false;
    }

    /**
     * The same null-safe comparison for gsField values.
     */
    private static boolean Match(gsField x, gsField y) {
        if (x == null && y == null) {
            return true;
        }

        if (x == null && y != null) {
            return false;
        }

        if (x.equals(y)) {
            return true;
        } else
            return false;
    }

    /**
     * Releases one record only; children are not visited here. The domain object stored by
     * Construct_ComboBox is destroyed first. The control is then disposed and its reference
     * cleared, so a second call finds null and does nothing. Kinds without a case, such as
     * TabPage, keep their reference.
     */
    public static void DestructEditor(gsEditor pEditor) {
        // Only records given a domain instance by Construct_ComboBox have one set here. Switches
        // use the shared domain and store none.
        if (pEditor.getEditorDomainObject() != null) {
            ((gsDataDomain) pEditor.getEditorDomainObject()).Destroy();

            pEditor.setEditorDomainObject(null);
        }

        switch (pEditor.getEditorKind()) {
            case TabComponent:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditTabComponent) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case Edit:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditText) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case Switch:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditSwitch) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case Grid:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditGrid) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case ButtonsGrid:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditGridView) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case Memo:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditMemo) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case Button:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditButton) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case Label:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditLabel) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            // Lookup records are disposed as combo box controls.
            case Lookup:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditComboBox) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case ComboBox:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditComboBox) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;


            // ComboDate records are disposed as gsAbstractEditDay controls.
            case ComboDate:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditDay) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case Image:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditImage) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case Panel:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditPanel) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            case PanelLinear:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditPanelLinear) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            // DateRange records are disposed as gsAbstractEditDateRange controls.
            case DateRange:
                if (pEditor.getComponentReference() != null) {
                    ((gsAbstractEditDateRange) pEditor.getComponentReference()).Dispose();
                    pEditor.setComponentReference(null);
                }
                break;

            default:
                break;
        }
    }

}
