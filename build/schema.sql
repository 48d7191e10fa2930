-- The plainest schema that the app reads and writes: assets/data.db and assets/empty.db are
-- made from it with  sqlite3 src/main/assets/data.db < build/schema.sql  (no rows).
CREATE TABLE core_forms (id INTEGER PRIMARY KEY, title TEXT, table_name TEXT, btExit INTEGER, btDetails INTEGER,
  formType INTEGER, table_id INTEGER, image_id INTEGER, layout INTEGER, styles TEXT);
CREATE TABLE core_commands (id INTEGER PRIMARY KEY, idForm INTEGER, priority INTEGER, name TEXT, shortName TEXT,
  description TEXT, tipo INTEGER, beforeScript TEXT, afterScript TEXT, onScript TEXT, idFormToGo INTEGER, params TEXT);
CREATE TABLE core_component (id INTEGER PRIMARY KEY, formId INTEGER, pos INTEGER, cmp_type INTEGER, label TEXT,
  init_val TEXT, maxChars INTEGER, inputMask TEXT, prec_num INTEGER, minValue INTEGER, maxValue INTEGER,
  checked CHAR(1), options TEXT, editable CHAR(1), name TEXT);
CREATE TABLE core_event (id INTEGER PRIMARY KEY, form_id INTEGER, object_id INTEGER, event_name TEXT,
  script_id INTEGER, exec_order INTEGER);
CREATE TABLE core_scripts (id INTEGER PRIMARY KEY, name TEXT, language TEXT, script TEXT);
CREATE TABLE core_tables (id INTEGER PRIMARY KEY, title TEXT, name TEXT, creator TEXT);
CREATE TABLE core_fields (id INTEGER PRIMARY KEY, table_id INTEGER, name TEXT, table_name TEXT, label TEXT,
  label_short TEXT, visible CHAR(1), order_grid INTEGER, order_col INTEGER, item_type INTEGER, control_type INTEGER,
  editable CHAR(1), lookup_table TEXT, lookup_field TEXT, lookup_display TEXT, lookup_key TEXT, cmp_style TEXT,
  col_length INTEGER);
CREATE TABLE core_filter (id INTEGER PRIMARY KEY, form_id INTEGER, field_id INTEGER, filter_type INTEGER,
  cmp_type INTEGER, cmp_label TEXT, init_val TEXT, options TEXT, pos INTEGER, op_compare TEXT);
CREATE TABLE core_images (id INTEGER PRIMARY KEY, minScrWidth INTEGER, minScrHeight INTEGER, img_path TEXT,
  renderType INTEGER, xAlign INTEGER, yAlign INTEGER, resize CHAR(1), proportional CHAR(1));
CREATE TABLE core_task (id INTEGER, script_id INTEGER, init_time TEXT, end_time TEXT, interval INTEGER,
  __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1));
CREATE TABLE user_task (id INTEGER, script_id INTEGER, init_time TEXT, end_time TEXT, interval INTEGER,
  __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1));
CREATE TABLE msyn_config (cfg_key TEXT PRIMARY KEY, cfg_value TEXT);
CREATE TABLE core_param (chave TEXT PRIMARY KEY, valor TEXT);
CREATE TABLE cosmos_sequence (nome TEXT PRIMARY KEY, valor INTEGER);
CREATE TABLE cosmos_sequence_base (nome TEXT PRIMARY KEY, valor INTEGER);
