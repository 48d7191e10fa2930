package cosmos.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosComponentType;
import cosmos.android.dataacess.CosmosControlObject;
import cosmos.android.dataacess.CosmosDataSet;
import cosmos.android.dataacess.CosmosDbObject;
import cosmos.android.dataacess.CosmosField;
import cosmos.android.dataacess.CosmosFieldType;
import cosmos.android.dataacess.CosmosFilter;
import cosmos.android.dataacess.CosmosFilterType;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.CosmosTable;
import cosmos.android.dataacess.DBACore;
import cosmos.android.dataacess.DataFilter;
import cosmos.android.dataacess.DataFilterList;
import cosmos.android.scrim.ScrVar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Cosmos object template used for filtered list forms
 *
 * @see FormComponents
 */
public class FormList extends FormComponents implements AdapterView.OnItemClickListener,
        SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Table used as base for the form
     */
    private CosmosTable table = null;
    /**
     * Cursor used to load data from the database
     */
    private Cursor cursor = null;
    /**
     * Grid view used to display the data
     */
    protected ListView panelGrid;
    /**
     * Layout used to fill implicit filters properties
     */
    protected TableLayout panelImplicitFilters;
    /**
     * Scroll View for the implicit filters
     */
    protected ScrollView scrollFilters;
    /**
     * Adapter used to map data to the grid view
     */
    private FormGridAdapter _adapter;
    /**
     * Object used to access the database
     */
    private DBACore _dbaCore = DBACore.getInstance();
    /**
     * Id of the base table used in the form
     */
    private int tableId;
    /**
     * List of CosmosFilter used to implement implicit filters
     */
    private List<CosmosFilter> filters = new ArrayList<CosmosFilter>();
    /**
     * SQL String used as implicit filter for the list
     */
    private String dataFilter = "";
    /**
     * SQL String used to order the list
     */
    private String dataOrder = "";
    /**
     * Last applied SQL order used to order the list
     */
    private String lastDataOrder = "";
    /**
     * SQL String used to obtain the data
     */
    private String dataSql = "";
    /**
     * Flag indication that requires a reload of the data
     */
    private boolean needForReload = true;
    /**
     * Layout used as grid Header
     */
    private LinearLayout gridHeader;
    /**
     * Field to save the currently selected record
     */
    private FormListRowLayout selectedRecord;
    /**
     * Field to save the cursor position
     */
    private int selectedRecordIndex;
    /**
     * Saved instance state Bundle
     */
    private Bundle instanceState;
    /**
     * Saved state of the scrool bar position
     */
    private int scrollPosition = 0;
    /**
     * Row background color
     */
    private int rowColor = Color.argb(0, 0, 0, 0);
    /**
     * Alternate row background color
     */
    private int alternateRowColor = Color.argb(0, 0, 0x50, 100);
    /**
     * Header row background color
     */
    private int headerColor = Color.argb(0, 0x40, 0x40, 0x40);
    /**
     * List opacity
     */
    private int listOpacity = 204;
    /**
     * Property to store the buttonFilters (Button object)
     */
    protected Button buttonFilters;
    /**
     * Property to store the slidingFilters (SlidingDrawer object)
     */
    protected SlidingDrawer slidingFilters;
    /**
     * Property to store the FastFilter (EditText object)
     */
    private EditText fastFilter;
    private CosmosDialog filterDialog = null;
    private int previousIndex;
    private DataFilterList lastFilters;

    private boolean btDetails;

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // addFilter adds rows to this layout, so it must exist before super.onCreate in case
        // filters are added during that call. hasImplicitFilters below only sees filters added by
        // then.
        panelImplicitFilters = new TableLayout(this);

        super.onCreate(savedInstanceState);

        panelGrid = new ListView(this);
        // Add the listeners
        panelGrid.setOnItemClickListener(this);
        panelGrid.setOnItemLongClickListener(this);
        panelGrid.setOnItemSelectedListener(this);

        panelGrid.setFastScrollEnabled(true);


        panelGrid.setBackgroundColor(Color.TRANSPARENT);

        panelImplicitFilters.setColumnStretchable(1, true);
        panelImplicitFilters.setVerticalScrollBarEnabled(true);

        scrollFilters = new ScrollView(this);
        scrollFilters.addView(panelImplicitFilters);

        // Used to expand the filter list
        buttonFilters = new Button(this);

        // Checks for implicit filter to add the button
        if (hasImplicitFilters()) {
            addExtraButton(buttonFilters, "Filtrar", this);
        }

        if (getBtDetails()) {
            addExtraButton(buttonDetails, "Detalhes", buttonDetailsClickListener);
        }

        // Hide the soft keyboard if at the start of the screen
        panelUseful.clearFocus();

        // Applies standard CSS using styles if exists
        if (this.getCosmosStyleSheet() != null) {
            this.getCosmosStyleSheet().applyGridStyles(this);
        }

        // The header and grid layout are built before redrawGrid, which fills the grid with an
        // adapter.
        initializeGrid();
        panelGrid.invalidate();

        // redraw the grid
        redrawGrid();
    }


    /**
     * Used to initialize filter dialog
     *
     * @return CosmosDialog The created dialog
     */
    public CosmosDialog getFilterDialog() {

        // The dialog is built once and reused. scrollFilters is placed inside it, and an Android
        // view can have only one parent, so building the dialog again would add scrollFilters a
        // second time.
        if (filterDialog == null) {
            Button okBtn, cleanBtn, cancelBtn;
            ScrollView pnlScroll;
            LinearLayout content, pnlButton, root_;
            LinearLayout.LayoutParams lpRoot;

            okBtn = new Button(this);
            cleanBtn = new Button(this);
            cancelBtn = new Button(this);

            // OK reloads with the current filter values, Clean resets them (which also reloads),
            // and Cancel only closes. All three end in the base onClick, which closes the dialog.
            filterDialog = new CosmosDialog(this) {

                @Override
                public void onClick(View v) {
                    if (v == okBtn) {
                        FormList.this.refreshGrid();
                    } else if (v == cleanBtn) {
                        FormList.this.cleanFilters();
                    }
                    // close
                    super.onClick(v);
                }

            };
            pnlScroll = new ScrollView(this);

            root_ = new LinearLayout(this);
            content = new LinearLayout(this);
            pnlButton = new LinearLayout(this);

            lpRoot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            okBtn.setText("OK");
            cleanBtn.setText("Limpar");
            cancelBtn.setText("Cancelar");

            okBtn.setMinimumWidth(CosmosUtils.dpToPixels(60));

            okBtn.setOnClickListener(filterDialog);
            cleanBtn.setOnClickListener(filterDialog);
            cancelBtn.setOnClickListener(filterDialog);

            LinearLayout.LayoutParams filterBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            okBtn.setLayoutParams(filterBtn);
            cleanBtn.setLayoutParams(filterBtn);
            cancelBtn.setLayoutParams(filterBtn);

            root_.setOrientation(LinearLayout.VERTICAL);
            pnlButton.setOrientation(LinearLayout.HORIZONTAL);

            pnlButton.addView(okBtn);
            pnlButton.addView(cleanBtn);
            pnlButton.addView(cancelBtn);

            lpRoot.weight = 1;
            root_.addView(scrollFilters, lpRoot);
            lpRoot.weight = 0;
            root_.addView(pnlButton, lpRoot);

            pnlScroll.addView(root_);

            content.addView(pnlScroll);

            content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content.setOrientation(LinearLayout.VERTICAL);

            filterDialog.setTitle("Filtros");
            filterDialog.setContentView(content);

        }
        return filterDialog;
    }

    /**
     * Checks for implicit filters
     *
     * @return boolean
     */
    private boolean hasImplicitFilters() {
        // Type 0 marks an implicit filter shown in the filter dialog.
        for (CosmosFilter filter : filters) {
            if (filter.getFilterType() == CosmosFilterType.Implicit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for fastFilter filters
     *
     * @return boolean
     */
    private boolean hasFastFilters() {
        // Type 1 marks a fast filter matched against the text box above the grid.
        for (CosmosFilter filter : filters) {
            if (filter.getFilterType() == CosmosFilterType.Fast) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (cursor != null)
            cursor.close();
        cursor = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Save the scroll state
        scrollPosition = panelGrid.getFirstVisiblePosition();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Verifies if FastFilter has a value
        if (hasFastFilters() && (fastFilter != null)) {
            // A new adapter from refreshGrid starts unfiltered, so any text still in the
            // fast-filter box is applied again.
            if (fastFilter.getText().toString().equals("") == false) {
                _adapter.getFilter().filter(fastFilter.getText().toString());
            }
        }
    }

    /**
     * Responsible to get this object data
     */
    public CosmosDataSet getDataset() {
        // Reloads when the data is marked stale or no cursor exists yet.
        if (needForReload || (cursor == null)) {
            refreshGrid(false);
        }

        return new CosmosDataSet(cursor, false);
    }

    /**
     * Responsible to initialize the list grid
     */
    public void initializeGrid() {
        // Create the grid Header
        createGridHeader();

        // Create the layout object
        createGridLayout();
    }

    /**
     * Responsible to create a grid
     */
    public void createGridContent() {
        if (cursor != null) {
            _adapter = new FormGridAdapter(this, cursor);

            // Check for special events
            if (hasEvents(CosmosEvent.ListGetRowColor)) {
                // A ListGetRowColor event takes precedence over a "__rowColor" column. Each row is
                // published to the script as "__row" just before the event is run.
                _adapter.setSolidColorPainter(new SolidColorPainter() {

                    @Override
                    public int getColor(FormListRowLayout rowLayout, Cursor cursor) {
                        // Setup the row object to be used as __row variable
                        CosmosDbObject obj = rowLayout.getRecordObject();
                        publishVar("__row", new ScrVar(obj));

                        // Trigger the event to get the color
                        return executeSyncEvent(CosmosEvent.ListGetRowColor);
                    }
                });
            } else {
                // Check for a color ID
                if (cursor.getColumnIndex("__rowColor") >= 0) {
                    // A "__rowColor" column in the query gives the colour of each row directly.
                    _adapter.setSolidColorPainter(new SolidColorPainter() {

                        @Override
                        public int getColor(FormListRowLayout rowLayout, Cursor cursor) {
                            // -1 is returned when the row's "__rowColor" is null.
                            int nRowColor = -1;

                            int idCor = cursor.getColumnIndex("__rowColor");
                            if (!cursor.isNull(idCor)) {
                                nRowColor = cursor.getInt(idCor);
                            }
                            return nRowColor;
                        }
                    });
                }
            }

            panelGrid.setAdapter(_adapter);
        }
    }

    /**
     * Responsible to create a grid Header
     */
    public void createGridHeader() {
        gridHeader = FormListRowLayout.createHeaderFromTable(this, table, headerColor);
    }

    /**
     * Responsible to create a grid Layout
     */
    public void createGridLayout() {
        // The horizontal scroll lets rows wider than the screen scroll sideways. Header and list
        // share one vertical layout so their columns move together.
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setFillViewport(true);

        LinearLayout grid = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        grid.setOrientation(LinearLayout.VERTICAL);
        grid.addView(gridHeader, lp);
        grid.addView(panelGrid);

        panelGrid.setMinimumHeight(85);
        scroll.addView(grid);

        scroll.setMinimumHeight(85);
        LinearLayout.LayoutParams lpScroll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 48);
        lpScroll.weight = 1;
        // Inserted at index 0 of panelUseful, ahead of anything already there.
        panelUseful.addView(scroll, 0, lpScroll);

        // Check if the FastFilter must be added to the useful
        if (hasFastFilters()) {
            fastFilter = new EditText(this);
            fastFilter.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
            fastFilter.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke runs the fast filter again on the full cursor.
                    _adapter.getFilter().filter(fastFilter.getText().toString());
                }
            });

            // Also inserted at index 0, after the grid, so the fast-filter box ends up above the
            // grid.
            panelUseful.addView(fastFilter, (0));
        }
    }

    /**
     * Update the list according with some filters
     */
    public void refreshGrid() {
        // Updates the grid
        if ((this.cursor != null) && (!this.cursor.isClosed())) {
            // The old cursor is closed before it is replaced. The previous adapter still refers to
            // it until createGridContent installs a new one.
            this.cursor.close();
        }

        this.cursor = internalUpdateImplicitFilter();

        // Cleared before the rebuild so getDataset and redrawGrid treat the new cursor as current.
        needForReload = false;

        // Creates the list
        createGridContent();

        // restart the selected object
        this.selectedRecord = null;
        // Old row views belong to the replaced adapter, so any selection is dropped.
        this.selectedRecordIndex = -1;

        executeEvent(CosmosEvent.FormAfterFilter);
    }

    /**
     * Redraw the grid content
     */
    public void redrawGrid() {
        // If the data is current, only the highlight is cleared; otherwise the data is reloaded.
        if ((!needForReload) && (cursor != null)) {
            clearSelection();
        } else {
            refreshGrid(true);
        }
    }

    /**
     * Refresh the grid
     *
     * @param takeSnapshot Save the list state
     */
    public void refreshGrid(boolean takeSnapshot) {
        // A form that is not the one on screen only marks itself for reload. The actual query runs
        // later through getDataset or redrawGrid.
        if (takeSnapshot) {
            // Checks if this is the current form
            if (this != FormControl.getInstance().getCurrentActivity()) {
                // set the flag to indicate that it requires a reload
                needForReload = true;
            } else {
                // Saves the grid position
                scrollPosition = panelGrid.getFirstVisiblePosition();
                // Refresh the grid content
                refreshGrid();
            }
        } else {
            // Refresh the grid content
            refreshGrid();
        }
    }

    /**
     * Shows the filter dialog
     */
    private void buttonFiltersClick() {
        CosmosDialog dlg = getFilterDialog();
        dlg.show();
    }

    /**
     * Clear filters
     */
    public void cleanFilters() {
        // Each tagged control is set back to its filter's initial value, and the grid is then
        // reloaded with those values.
        for (int i = 0; i < panelImplicitFilters.getChildCount(); i++) {
            if (panelImplicitFilters.getChildAt(i) instanceof TableRow) {
                TableRow tr = (TableRow) panelImplicitFilters.getChildAt(i);
                for (int j = 0; j < tr.getChildCount(); j++) {
                    View ctrl = tr.getChildAt(j);
                    if (ctrl.getTag() != null) {
                        CosmosFilter filter = (CosmosFilter) ctrl.getTag();
                        switch (filter.getCmpType()) {
                            case CosmosComponentType.PopupList:
                                ((CosmosCombobox) ctrl).setSelection(CosmosUtils.parseIntDef(filter.getInitVal(), 0));
                                break;
                            case CosmosComponentType.Checkbox:
                                ((CheckBox) ctrl).setChecked(filter.getInitVal().equals("Y"));
                                break;
                            // An initial date that cannot be parsed falls back to the current
                            // date.
                            case CosmosComponentType.DateSelector:
                                ((DateEditText) ctrl).setValue(CosmosUtils.parseDateDef(filter.getInitVal(), new Date()));
                                break;
                            case CosmosComponentType.SpinField:
                                ((SpinNumber) ctrl).setText(filter.getInitVal());
                                break;
                            default:
                                ((EditText) ctrl).setText(filter.getInitVal());
                                break;
                        }

                    }
                }
            }
        }

        refreshGrid();
    }

    /**
     * Update the list according with the implicit filters
     *
     * @return Cursor
     */
    private Cursor internalUpdateImplicitFilter() {
        DataFilterList currentFilters = new DataFilterList();

        // Checks whether the SQL filter should be used
        String sql = getDataFilter();
        if (!sql.equals("")) {
            currentFilters.add(new DataFilter(sql));
        }

        // The fixed SQL filter comes first, followed by one condition for each tagged filter
        // control that yields one.
        for (int i = 0; i < panelImplicitFilters.getChildCount(); i++) {
            if (panelImplicitFilters.getChildAt(i) instanceof TableRow) {
                TableRow tr = (TableRow) panelImplicitFilters.getChildAt(i);
                for (int j = 0; j < tr.getChildCount(); j++) {
                    View ctrl = tr.getChildAt(j);
                    if (ctrl.getTag() != null) {
                        DataFilter viewFilter = getViewFilter(ctrl);
                        if (viewFilter != null) {
                            currentFilters.add(viewFilter);
                        }
                    }
                }
            }
        }

        // The table's query is combined with the filters, the current order and the custom SQL.
        return _dbaCore.addFilterToCursor(table, currentFilters, getDataOrder(), getDataSql());
    }

    /**
     * Adds a filter to the list
     *
     * @param filter The filter to be added
     */
    public void addFilter(CosmosFilter filter) {
        View edt = null;
        TableRow tr = new TableRow(FormList.this);

        TextView lbl = CosmosCtrl.createLabel(tr, filter.getCmpLabel(), 0, 0);
        lbl.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        lbl.setPadding(0, 0, 5, 0);

        // Every filter is kept in the list, including fast filters (type 1), which hasFastFilters
        // and the fast-filter adapter read.
        this.filters.add(filter);

        switch (filter.getCmpType()) {
            default:
                EditText txt = CosmosCtrl.createEdit(tr, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT);
                edt = txt;
                txt.setText(filter.getInitVal());
                break;
            case CosmosComponentType.PopupList:
                CosmosCombobox cb;
                String[] OptionalValues = filter.getOptionsValues();
                if (OptionalValues == null) {
                    String[] i = {"TODOS"};
                    OptionalValues = i;
                } else {
                    String[] tmp = new String[OptionalValues.length + 1];
                    tmp[0] = "TODOS";
                    for (int i = 0; i < OptionalValues.length; i++) {
                        tmp[i + 1] = OptionalValues[i];
                    }
                    OptionalValues = tmp;
                }
                cb = CosmosCtrl.createCombobox(tr, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, OptionalValues, filter.getCmpLabel());
                edt = cb;
                cb.setSelected(false);

                break;
            case CosmosComponentType.Checkbox:
                CheckBox chk = CosmosCtrl.createCheckbox(tr, 0, 0);
                edt = chk;
                chk.setChecked(filter.getInitVal().equals("Y"));
                break;
            case CosmosComponentType.DateSelector:
                DateEditText dte = CosmosCtrl.createDateEditText(tr, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT);
                edt = dte;
                dte.setValue(CosmosUtils.parseDateDef(filter.getInitVal(), new Date()));
                break;
            case CosmosComponentType.SpinField:
                SpinNumber spin = CosmosCtrl.createSpin(tr, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT);
                edt = spin;
                spin.setText(filter.getInitVal());
                break;

        }

        // Only implicit filters (type 0) get a visible row and a tag. The tag is how
        // internalUpdateImplicitFilter and cleanFilters find filter controls, so untagged controls
        // never affect the query.
        if ((edt != null) && (filter.getFilterType() == CosmosFilterType.Implicit)) {
            panelImplicitFilters.addView(tr);
            edt.setTag(filter);

            // Exposes the control and its label to scripts as "Filter_" plus the filter id.
            publishVar("Filter_" + filter.getId(),
                    new ScrVar(new CosmosControlObject(edt, lbl)));
        }
    }

    /**
     * Sets the text of a date edit from a calendar value
     *
     * @param edt   The edit to update
     * @param value The calendar value
     */
    public void updateDateEdt(EditText edt, Calendar value) {
        edt.setText(new java.text.SimpleDateFormat("dd/MM/yyyy").format(value.getTime()));
    }

    /**
     * Updates the values of the current row object with values from an object
     *
     * @param obj The object to use to update the current row
     */
    public void updateRow(CosmosObject obj) {
        if (selectedRecord != null) {
            selectedRecord.bind(obj);
        }
    }

    /**
     * Clear the selected list item
     */
    public void clearSelection() {
        if (selectedRecord != null) {
            selectedRecord.setSelected(false);
            selectedRecord.adjustBackground(cursor);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FormListRowLayout currentView = (FormListRowLayout) view;

        // The previous row is un-highlighted first. Focus then moves to the grid and then to the
        // row, dropping focus from any other control.
        clearSelection();

        // Changes the focus to the grid, so it discards the current focus
        panelGrid.requestFocus();
        // Changes the focus to the current view to highlight it
        currentView.requestFocus();
        currentView.setSelected(true);
        currentView.adjustBackground(cursor);

        selectedRecord = currentView;

        executeEvent(CosmosEvent.ListRowClick);
    }

    /**
     * Adds an extra button
     *
     * @param btn      A button object to be used in the procedure
     * @param value    A String with the button value
     * @param listener An OnClickListener to be attached to the button
     */
    public void addExtraButton(Button btn, String value, View.OnClickListener listener) {
        Button btnDetails = CosmosCtrl.addThisButton(btn, this.panelButtons, value, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnDetails.setOnClickListener(listener);
        btnDetails.setText(value);
        btnDetails.measure(0, 0);

        updateCommands();
    }

    /**
     * Attached to buttonDetails and navigates to the details page
     */
    private View.OnClickListener buttonDetailsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == buttonDetails) {
                if (getIsRowSelected()) {
                    Activity actualActivity = FormControl.getInstance().getCurrentActivity();
                    Intent intent = new Intent(actualActivity, FormDetails.class);
                    // Parameters
                    FormList frmLista = (FormList) actualActivity;
                    intent.putExtra("formId", -(frmLista.getId()));
                    intent.putExtra("recordId", frmLista.getSelectedRecord().getRecordId());
                    intent.putExtra("tableId", frmLista.getTableId());
                    intent.putExtra("dataSql", dataSql);

                    actualActivity.startActivity(intent);
                }
            }
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see android.widget.SlidingDrawer.OnDrawerCloseListener#onDrawerClosed()
     */
    @Override
    public void onDrawerClosed() {
        // A closed drawer shrinks to the button's height and gives the spare space to the grid.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) slidingFilters.getLayoutParams();
        lp.weight = 0;
        lp.height = buttonFilters.getMeasuredHeight();
        slidingFilters.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) panelGrid.getLayoutParams();
        lp.weight = 1;
        panelGrid.setLayoutParams(lp);

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.SlidingDrawer.OnDrawerOpenListener#onDrawerOpened()
     */
    @Override
    public void onDrawerOpened() {
        // An open drawer takes the spare space and the grid gives it up.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) slidingFilters.getLayoutParams();
        lp.weight = 1;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        slidingFilters.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) panelGrid.getLayoutParams();
        lp.weight = 0;
        panelGrid.setLayoutParams(lp);

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FormListRowLayout currentView = (FormListRowLayout) view;

        if (selectedRecord != null) {
            selectedRecord.setSelected(false);
            selectedRecord.adjustBackground(cursor);
        }

        selectedRecord = currentView;
        selectedRecord.adjustBackground(cursor);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (selectedRecord != null) {
            selectedRecord.setSelected(false);
            selectedRecord.adjustBackground(cursor);
            selectedRecord = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Changes the selected row
        FormListRowLayout currentView = (FormListRowLayout) view;

        if (selectedRecord != null) {
            selectedRecord.setSelected(false);
            selectedRecord.adjustBackground(cursor);
        }

        currentView.adjustBackground(cursor);
        selectedRecord = currentView;

        // A non-zero event result consumes the long click, so no normal click follows it.
        int result = executeSyncEvent(CosmosEvent.ListRowOpen);
        return (result != 0) ? true : false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == buttonFilters) {
            buttonFiltersClick();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Create a DataFilter object based in the selected filter View
     *
     * @param view The View object that has the filter value
     * @return DataFilter The created DataFilter or null
     */
    private DataFilter getViewFilter(View view) {

        CosmosFilter filter = (CosmosFilter) (view.getTag());
        CosmosField field = table.fieldById(filter.getFieldId());
        if (field != null) {
            String value = "";
            String tmpField = field.getName();
            String opCompare = filter.getOpCompare().trim();
            if (opCompare.trim().equals("")) {
                opCompare = "=";
            }
            synchronized (this) {
                switch (filter.getCmpType()) {
                    // A negative position means nothing is selected, so this control adds no
                    // condition.
                    case CosmosComponentType.PopupList:
                        if (((CosmosCombobox) view).getSelectedItemPosition() < 0) {
                            return null;
                        }
                        int selectedItemPosition = ((CosmosCombobox) view).getSelectedItemPosition();

                        if (!field.getLookupTable().equals("")) {
                            if (selectedItemPosition == 0) {
                                return null;
                            } else {
                                // For a lookup field, the condition is applied to the lookup field
                                // name, not to the field's own name.
                                tmpField = field.getLookupField();
                                value = filter.getOptionKey(selectedItemPosition - 1);
                            }
                        } else {
                            if (!filter.getOptions().equals("")) {
                                if (selectedItemPosition == 0) {
                                    return null;
                                }
                                value = filter.getOptionKey(selectedItemPosition - 1);
                            } else {
                                // A combobox with no options or lookup table filters by the text
                                // shown for the selected entry.
                                value = ((CosmosCombobox) view).getSelectedItem().toString();
                            }
                        }

                        break;
                    // Checkbox values are compared as "Y" or "N".
                    case CosmosComponentType.Checkbox:
                        if (((CheckBox) view).isChecked()) {
                            value = "Y";
                        } else {
                            value = "N";
                        }
                        break;
                    // Dates are compared as text in "yyyy-MM-dd" form, so each operator gets a
                    // suffix that makes it cover whole days. For a chosen day D, "=" becomes LIKE
                    // "D*" (any time on D). ">" becomes "> D 23:59:59" (after D). ">=" becomes ">=
                    // D 00:00:00" (D included). "<=" becomes "<= D 23:59:59" (D included). "<"
                    // becomes "< D 00:00:00" (before D).
                    case CosmosComponentType.DateSelector:
                        value = (String) DateFormat.format("yyyy-MM-dd", ((DateEditText) view).getValue());

                        // A date filter with no operator was set to "=" above, so it also ends up
                        // as the LIKE day match.
                        if (opCompare.equals("=")) {
                            opCompare = "LIKE";
                            value = value + "*";
                        } else if (opCompare.equals(">")) {
                            value = value + " 23:59:59";
                        } else if (opCompare.equals(">=")) {
                            value = value + " 00:00:00";
                        } else if (opCompare.equals("<=")) {
                            value = value + " 23:59:59";
                        } else if (opCompare.equals("<")) {
                            value = value + " 00:00:00";
                        }

                        break;
                    case CosmosComponentType.SpinField:
                        value = String.valueOf(((SpinNumber) view).getValue());

                        break;
                    // For text controls, "=" (and the default when no operator is given) becomes a
                    // LIKE prefix match: typing "ab" gives LIKE "ab*". An empty box gives just "*"
                    // and adds no condition.
                    default:
                        if (opCompare.equals("=")) {
                            opCompare = "LIKE";
                        }
                        if (
                                (opCompare.equals(""))
                                        || (opCompare.equals("LIKE"))
                                ) {
                            value = ((EditText) view).getText() + "*";
                            if (value.equals("*") || value.isEmpty()) {
                                return null;
                            }
                        } else {
                            value = ((EditText) view).getText().toString();
                        }
                        break;
                }
            }
            return new DataFilter(tmpField, opCompare, value);
        }
        return null;
    }

    /**
     * Get the field size proportional to the character size, limited to the screen width
     *
     * @param field    The field to be used as base
     * @param textView The textView used to get the defaults
     * @return int The calculated size
     */
    public int getFieldSize(CosmosField field, TextView textView) {
        int defaultSize = (int) getDefaultCharSize(textView);
        int result;

        // Width is the width of "H" times the column length. For example, 10 px times a length of
        // 8 gives 80 px. With no length, Integer fields use 5 characters and other fields use 15.
        if (field.getColLength() > 0) {
            result = defaultSize * field.getColLength();
        } else {
            if (field.getItemType() == CosmosFieldType.Integer) {
                result = defaultSize * 5;
            } else {
                result = defaultSize * 15;
            }
        }

        // The width is capped at the display width, so a single column never exceeds the screen.
        if (result > getWindowManager().getDefaultDisplay().getWidth()) {
            return getWindowManager().getDefaultDisplay().getWidth();
        }
        return result;
    }

    /**
     * @return the tableId
     */
    public int getTableId() {
        return tableId;
    }

    /**
     * @param tableId the tableId to set
     */
    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    /**
     * @return the cursor
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * @param cursor the cursor to set
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * @return the table
     */
    public CosmosTable getTable() {
        return table;
    }

    /**
     * @param table the table to set
     */
    public void setTable(CosmosTable table) {
        this.table = table;
    }

    /**
     * Get the default character size for a textView
     *
     * @param textView The view to be used as reference
     * @return float The calculated size
     */
    public float getDefaultCharSize(TextView textView) {
        return textView.getPaint().measureText("H");
    }

    /**
     * @return the dataFilter
     */
    public String getDataFilter() {
        return dataFilter;
    }

    /**
     * @param dataFilter the dataFilter to set
     */
    public void setDataFilter(String dataFilter) {
        this.dataFilter = dataFilter;
    }

    /**
     * @return the dataOrder
     */
    public String getDataOrder() {
        return dataOrder;
    }

    /**
     * @param dataOrder the dataOrder to set
     */
    public void setDataOrder(String dataOrder) {
        // The order being replaced is kept in lastDataOrder.
        this.lastDataOrder = this.dataOrder;
        this.dataOrder = dataOrder;
    }

    /**
     * @return The number of lines in the list
     */
    public int getListCount() {
        return this.panelGrid.getAdapter().getCount();
    }

    /**
     * Gets the selected item
     *
     * @return the selectedRecord
     */
    public CosmosDbObject getSelectedRecord() {
        // Without custom SQL, the record is loaded again from the table by its id. With custom
        // SQL, the object built from the grid row is returned instead.
        if (selectedRecord != null) {
            if ((dataSql == null) || (dataSql.equals(""))) {
                int idRecord = this.selectedRecord.getRecordId();
                return _dbaCore.loadObject(table.getName(), idRecord);
            } else {
                return selectedRecord.getRecordObject();
            }
        }
        return null;
    }

    /**
     * Indicates if a row is currently selected
     *
     * @return boolean If a row is selected
     */
    public boolean getIsRowSelected() {
        return selectedRecord != null;
    }

    /**
     * Get the status of the readed property
     *
     * @return boolean The current value
     */
    public boolean getBtDetails() {
        // Once buttonDetails exists, its visibility decides the value; before that, the stored
        // flag does.
        if (buttonDetails != null) {
            return buttonDetails.getVisibility() == View.VISIBLE;
        } else {
            return btDetails;
        }
    }

    /**
     * Sets the readed property
     *
     * @param value The new value to set
     */
    public void setBtDetails(boolean value) {
        this.btDetails = value;
        if (buttonDetails != null) {
            // INVISIBLE hides the button but keeps its space in the button panel.
            buttonDetails.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * @return the dataSql
     */
    public String getDataSql() {
        return dataSql;
    }

    /**
     * @param dataSql the dataSql to set
     */
    public void setDataSql(String dataSql) {
        this.dataSql = dataSql;
    }

    /**
     * Responsible to set the visibility of the grid header
     *
     * @param visible boolean Indicates the grid header visibility
     */
    public void setHeaderVisible(final boolean visible) {
        // Posted to the UI thread so this can be called from any thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (visible) {
                    gridHeader.setVisibility(View.VISIBLE);
                } else {
                    gridHeader.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Indicates if the Grid header is visible
     *
     * @return boolean Indicates if the grid header is visible
     */
    public boolean getHeaderVisible() {
        return (gridHeader.getVisibility() == View.VISIBLE);
    }

    /**
     * @return the rowColor
     */
    public int getRowColor() {
        return rowColor;
    }

    /**
     * @param rowColor the rowColor to set
     */
    public void setRowColor(int rowColor) {
        this.rowColor = rowColor;
        this.invalidateGrid();
    }

    /**
     * @return the alternateRowColor
     */
    public int getAlternateRowColor() {
        return alternateRowColor;
    }

    /**
     * Posted to the UI thread so the colour and opacity setters can be called from any thread.
     */
    public void invalidateGrid() {
        if (this.panelGrid != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    panelGrid.invalidate();
                }
            });
        }
    }

    /**
     * @param alternateRowColor the alternateRowColor to set
     */
    public void setAlternateRowColor(int alternateRowColor) {
        this.alternateRowColor = alternateRowColor;
        this.invalidateGrid();
    }

    /**
     * @return the headerColor
     */
    public int getHeaderColor() {
        return headerColor;
    }

    /**
     * @param headerColor the headerColor to set
     */
    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
        // Checks if the grid header is already initialized
        if ((gridHeader != null) && (gridHeader instanceof FormListRowLayout)) {
            ((FormListRowLayout) gridHeader).setBackColor(headerColor);
        }
    }

    /**
     * Get the listOpacity property
     * Public
     *
     * @return listOpacity
     */
    public int getListOpacity() {
        return listOpacity;
    }

    /**
     * Set the listOpacity property
     * Public
     *
     * @param listOpacity listOpacity
     */
    public void setListOpacity(int listOpacity) {
        this.listOpacity = listOpacity;
        if ((gridHeader != null) && (gridHeader instanceof FormListRowLayout)) {
            ((FormListRowLayout) gridHeader).setOpacity(listOpacity);
        }

        this.invalidateGrid();
    }

    /**
     * Adapter that maps the cursor rows to the grid, with optional fast filtering
     */
    private class FormGridAdapter extends BaseAdapter implements Filterable {
        Context context;
        Cursor cursor;
        private ExplicityFilter filter;
        SolidColorPainter solidColorPainter = null;

        public ArrayList<Integer> filtered = null;


        public FormGridAdapter(Context context, Cursor cursor) {
            this.context = context;
            this.cursor = cursor;
        }

        /**
         * Returns 0 when there is no cursor; otherwise the filtered count or the full cursor
         * count.
         */
        public int getCount() {
            if (cursor != null) {
                if (filtered != null) {
                    return filtered.size();
                } else {
                    return cursor.getCount();
                }
            } else {
                return 0;
            }
        }

        /**
         * While a fast filter is active, list positions map to cursor row indexes through
         * "filtered". Without one, position and row index are the same.
         */
        public Object getItem(int position) {
            if (filtered != null) {
                return (filtered.get(position));
            } else {
                return position;
            }
        }

        public long getItemId(int position) {
            if (filtered != null) {
                return (filtered.get(position));
            } else {
                return position;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FormListRowLayout rowLayout = null;

            if (convertView == null) {
                rowLayout = FormListRowLayout.createRowFromTable(context, table,
                        rowColor, alternateRowColor);
                rowLayout.setSolidColorPainter(solidColorPainter);
                rowLayout.setOpacity(listOpacity);
            } else {
                // Reused rows get the colours and opacity again, because the setters on the form
                // can change them after the row was built.
                rowLayout = (FormListRowLayout) convertView;
                rowLayout.setRowColor(rowColor);
                rowLayout.setAlternateRowColor(alternateRowColor);
                rowLayout.setHeaderRowColor(headerColor);
                rowLayout.setOpacity(listOpacity);
            }

            // Moves the shared cursor to the row for this position and binds it under the cursor's
            // lock, which the fast filter also holds while it walks the cursor.
            synchronized (cursor) {
                cursor.moveToPosition(((Integer) getItem(position)).intValue());
                rowLayout.bind(cursor);
            }

            return rowLayout;
        }

        /**
         * @param solidColorPainter the solidColorPainter to set
         */
        public void setSolidColorPainter(SolidColorPainter solidColorPainter) {
            this.solidColorPainter = solidColorPainter;
        }

        /**
         * One filter instance is created on first use and reused for every later call.
         */
        public Filter getFilter() {
            if (filter == null) {
                filter = new ExplicityFilter();
            }
            return filter;
        }

        /**
         * Exclusive class to work with the FastFilter
         *
         */
        private class ExplicityFilter extends Filter {

            /*
             * (non-Javadoc)
             *
             * @see
             * android.widget.Filter#performFiltering(java.lang.CharSequence)
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter worker thread; matching is case-insensitive.
                String filterableString = constraint.toString().toLowerCase();

                FilterResults filterResults = new FilterResults();

                // Collects the cursor column index of every fast-filter field. Only these columns
                // are searched.
                ArrayList<Integer> filterColummns = new ArrayList<Integer>();
                for (CosmosFilter filter : filters) {
                    if (filter.getFilterType() == CosmosFilterType.Fast) {
                        CosmosField field = table.getFieldById(filter.getFieldId());
                        filterColummns.add(Integer.valueOf(cursor.getColumnIndex(field.getName())));
                    }
                }

                // Locks the cursor while this pass walks it from the first row, since the pass
                // moves its position.
                synchronized (cursor) {
                    if ((!filterColummns.isEmpty()) && ((filterableString != null) && (filterableString.length() > 0))) {

                        ArrayList<Integer> tResults = new ArrayList<Integer>();
                        int cufCount = cursor.getCount();
                        cursor.moveToFirst();
                        for (int i = 0; i < cufCount; i++) {
                            for (int j : filterColummns) {
                                // A row matches when any fast-filter column starts with the typed
                                // text. The first matching column is enough, so the row is added
                                // once.
                                if (j >= 0 && !cursor.isNull(j) && cursor.getString(j).toLowerCase().startsWith(filterableString)) {
                                    tResults.add(i);
                                    break;
                                }
                            }

                            cursor.moveToNext();

                        }

                        filterResults.count = tResults.size();
                        filterResults.values = tResults;

                    } else {
                        // With empty text or no fast-filter columns, null values make
                        // publishResults clear the filter and show every row.
                        filterResults.values = null;
                        filterResults.count = cursor.getCount();
                    }
                    return filterResults;
                }
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * android.widget.Filter#publishResults(java.lang.CharSequence,
             * android.widget.Filter.FilterResults)
             */
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread. Replacing "filtered" changes how positions map to rows,
                // so the list is told to redraw.
                if (results.values != null) {
                    filtered = (ArrayList<Integer>) results.values;

                } else {
                    filtered = null;
                }
                notifyDataSetChanged();

                executeEvent(CosmosEvent.FormAfterFilter);

            }

        }
    }


}
