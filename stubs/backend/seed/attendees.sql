-- Attendee list database of the event backend stand-in (v1/attendee-list): its version is the
-- info row 'version' (ISO 8601), the rest the attendee tables the app reads.
CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, first_name TEXT, last_name TEXT, subtitle TEXT, search TEXT,
  picture_url TEXT, active INTEGER DEFAULT 1, sort_order INTEGER, attendee_top_filter_ref TEXT, details_display_type TEXT,
  action_sections_ref INTEGER);
CREATE TABLE attendee_top_filter (uid TEXT PRIMARY KEY, name TEXT);
CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, title TEXT, picture_url TEXT, sort_order INTEGER);
CREATE TABLE attendee_category_links (attendee INTEGER, category INTEGER);
CREATE TABLE attendee_tag_links (attendee INTEGER, tag TEXT);
CREATE TABLE permission (serial INTEGER PRIMARY KEY, permission TEXT);
CREATE TABLE attendee_permission_links (attendee INTEGER, permission INTEGER);
CREATE TABLE data_extensions (serial_ref INTEGER, key TEXT, value TEXT, title TEXT, subtitle TEXT, link TEXT, picture_url TEXT,
  sort_order INTEGER, UNIQUE (serial_ref, key));

INSERT INTO info (key, value) VALUES ('version', '2026-12-01T08:00:00Z');
INSERT INTO attendee_top_filter (uid, name) VALUES ('main', 'Attendees');
INSERT INTO attendee_category (serial, title, sort_order) VALUES (1, 'Attendee', 1), (2, 'Speaker', 2);
INSERT INTO attendee (serial, first_name, last_name, subtitle, sort_order, attendee_top_filter_ref) VALUES
  (1, 'Ada', 'Rivers', 'Northwind', 1, 'main'), (2, 'Dana', 'Smith', 'Contoso', 2, 'main'),
  (3, 'Eli', 'Novak', 'Fabrikam', 3, 'main'), (4, 'Fay', 'Moreau', 'Tailspin', 4, 'main');
UPDATE attendee SET search = first_name || ' ' || last_name || ' ' || IFNULL(subtitle, '');
INSERT INTO attendee_category_links (attendee, category) VALUES (1, 2), (2, 1), (3, 1), (4, 1);
-- an attendee linked to a permission is listed only to users who hold it (login permissions, e.g. attendee.list)
INSERT INTO permission (serial, permission) VALUES (1, 'attendee.list');
INSERT INTO attendee_permission_links (attendee, permission) VALUES (1, 1), (2, 1), (3, 1), (4, 1);
-- attendees who take direct messages (AttendeeMessagingApi.isInstantAllowed; a login's profile data carries them too)
INSERT INTO data_extensions (serial_ref, key, value, sort_order) VALUES (1, 'allow_instant', '1', 1), (2, 'allow_instant', '1', 1);
