-- Event (schedule) database of the event backend stand-in: the schema that the app's SQL reads
-- (app/data/schema, app/content, ...) and a few rows. Statements end with ";" at a line's end.
-- The attendees are in the attendee list database (attendees.sql), where the app reads them.
CREATE TABLE info (serial INTEGER PRIMARY KEY, db_version INTEGER, name TEXT);
CREATE TABLE settings_kv (key TEXT PRIMARY KEY, value TEXT, default_value TEXT);
CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, uid TEXT, name TEXT, sort_order INTEGER, picture_url TEXT,
  picture_thumb_url TEXT, color TEXT);
CREATE TABLE venue (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, search TEXT, subtitle TEXT, picture_url TEXT,
  picture_big_url TEXT, pin_picture_url TEXT, parent_ref INTEGER, venue_main_ref INTEGER, venue_category_ref INTEGER,
  gps_lat REAL, gps_long REAL, min_zoom INTEGER, max_zoom INTEGER, address_street TEXT, address_zip TEXT,
  address_city TEXT, address_province TEXT, address_country TEXT, website_link TEXT, details_display_type TEXT,
  text_color TEXT, background_color TEXT, sort_order INTEGER, top_filter_ref INTEGER);
CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER, parent_ref INTEGER, picture_url TEXT);
CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER);
CREATE TABLE event_type (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, search TEXT, name_index TEXT, name_last TEXT,
  subtitle TEXT, picture_url TEXT, picture_big_url TEXT, left_image_url TEXT, top_right_image_url TEXT, venue_ref INTEGER,
  top_filter_ref INTEGER, details_display_type TEXT, display_style TEXT, event_count INTEGER, favoritable INTEGER DEFAULT 1,
  sort_order INTEGER, website_link TEXT);
CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER, background_color TEXT, parent_ref INTEGER,
  picture_url TEXT);
CREATE TABLE event_type_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER, group_name TEXT);
CREATE TABLE event_type_event_type_links (event_type_parent INTEGER, event_type_child INTEGER);
CREATE TABLE event (serial INTEGER PRIMARY KEY, original_serial TEXT, code TEXT, name TEXT, search TEXT, name_index TEXT,
  subtitle TEXT, message TEXT, time_start TEXT, time_stop TEXT, time_display TEXT, venue INTEGER, event_type INTEGER,
  picture_url TEXT, picture_big_url TEXT, left_image_url TEXT, top_right_image_url TEXT, top_filter_ref INTEGER,
  show_whatson INTEGER DEFAULT 1, favoritable INTEGER DEFAULT 1, registration_requirement INTEGER DEFAULT 0,
  is_tba INTEGER DEFAULT 0, group_event TEXT, details_display_type TEXT, display_style TEXT, access_restriction TEXT,
  access_effect TEXT, rank INTEGER, sort_order INTEGER, related_events TEXT, properties TEXT, tag TEXT, dialog TEXT,
  website_link TEXT);
CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER, parent_ref INTEGER,
  top_filter_ref INTEGER, background_color TEXT, show_in_filters INTEGER DEFAULT 1);
CREATE TABLE event_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT);
CREATE TABLE event_event_links (event_parent INTEGER, event_child INTEGER);
CREATE TABLE event_event_type_links (event INTEGER, event_type INTEGER, entity_ref TEXT);
CREATE TABLE entity (serial TEXT, name TEXT, sort_order INTEGER);
CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, sort_order INTEGER, gps_lat REAL, gps_long REAL,
  zoom_level INTEGER, min_zoom INTEGER, max_zoom INTEGER, show_main_map INTEGER DEFAULT 1, tiles_url TEXT, ocean_map TEXT,
  is_deep_map INTEGER DEFAULT 0, deep_map_centre_id TEXT, meridian_map_id TEXT);
CREATE TABLE venue_map_region_links (venue INTEGER, map_region INTEGER);
CREATE TABLE data_extensions (serial_ref INTEGER, table_name TEXT, key TEXT, value TEXT, title TEXT, subtitle TEXT, link TEXT,
  picture_url TEXT, sort_order INTEGER, serial INTEGER);
CREATE TABLE type (id TEXT, name TEXT, external_id TEXT);
CREATE TABLE type_definition (type_id TEXT, table_name TEXT);
CREATE TABLE type_event_links (type_id TEXT, event_id TEXT);
CREATE TABLE sponsor (serial INTEGER PRIMARY KEY, title TEXT, logo_url TEXT, visit_url TEXT);
CREATE TABLE sponsor_event_links (sponsor INTEGER, event INTEGER);
CREATE TABLE sponsor_event_type_links (sponsor INTEGER, event_type INTEGER);
CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT, link TEXT, sort_order INTEGER);
CREATE TABLE intro (type TEXT, title TEXT, desc TEXT, action_text TEXT, action_url TEXT, picture_url TEXT, bg_url TEXT,
  page TEXT, serial INTEGER PRIMARY KEY, mandatory INTEGER, action_skip TEXT, sort_order INTEGER);
CREATE TABLE details_display (serial INTEGER PRIMARY KEY, type TEXT, style TEXT, sort_order INTEGER, header_title TEXT,
  data_extension_key TEXT, options TEXT, access_restriction TEXT, editable INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0,
  tabs_ref_uid INTEGER);
CREATE TABLE details_display_tabs (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);
CREATE TABLE page (serial INTEGER PRIMARY KEY, name TEXT, content TEXT);
CREATE TABLE page_image (serial INTEGER PRIMARY KEY, page_serial INTEGER, image BLOB);
CREATE TABLE theme (name TEXT, type TEXT, value TEXT, resolution TEXT, os TEXT, requirement TEXT);
CREATE TABLE navigation (serial INTEGER PRIMARY KEY, navigation_section_ref INTEGER, icon TEXT, title TEXT, link_url TEXT,
  options TEXT, device TEXT, sort_order INTEGER);
CREATE TABLE navigation_section (serial INTEGER PRIMARY KEY, title TEXT, pinned INTEGER, sort_order INTEGER);
CREATE TABLE navigation_role (navigation_ref INTEGER, role TEXT);

INSERT INTO info (serial, db_version, name) VALUES (1, 1, 'Seed Conference');
INSERT INTO top_filter (serial, uid, name, sort_order) VALUES (1, 'main', 'Conference', 1), (2, 'expo', 'Expo', 2);
INSERT INTO venue (serial, name, subtitle, gps_lat, gps_long, address_street, address_city, address_country, sort_order) VALUES
  (1, 'Main Hall', 'Level 1', 52.3702, 4.8952, 'Congress Square 1', 'Amsterdam', 'NL', 1),
  (2, 'Room A', 'Level 2', 52.3703, 4.8953, 'Congress Square 1', 'Amsterdam', 'NL', 2),
  (3, 'Expo Floor', 'Ground floor', 52.3701, 4.8950, 'Congress Square 1', 'Amsterdam', 'NL', 3);
INSERT INTO venue_category (serial, name, sort_order) VALUES (1, 'Rooms', 1), (2, 'Halls', 2);
INSERT INTO venue_venue_category_links (venue, venue_category) VALUES (1, 2), (2, 1), (3, 2);
INSERT INTO map_region (serial, name, sort_order, gps_lat, gps_long, zoom_level, min_zoom, max_zoom, show_main_map) VALUES
  (1, 'Congress Centre', 1, 52.3702, 4.8952, 17, 14, 20, 1);
INSERT INTO venue_map_region_links (venue, map_region) VALUES (1, 1), (2, 1), (3, 1);
INSERT INTO event_type (serial, name, name_index, name_last, subtitle, sort_order, details_display_type) VALUES
  (1, 'Ada Rivers', 'R', 'Rivers', 'Speaker, Chief Engineer at Northwind', 1, 'speaker'),
  (2, 'Ben Okafor', 'O', 'Okafor', 'Speaker, Researcher', 2, 'speaker'),
  (3, 'Chen Li', 'L', 'Li', 'Speaker, Product Lead', 3, 'speaker');
INSERT INTO event_type_category (serial, name, sort_order, background_color) VALUES (1, 'Speaker', 1, '#3366CC');
INSERT INTO event_type_category_closure (parent_ref, child_ref, depth) VALUES (1, 1, 0);
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES (1, 1, 'Speaker'), (2, 1, 'Speaker'), (3, 1, 'Speaker');
INSERT INTO event_category (serial, name, sort_order, top_filter_ref, background_color, show_in_filters) VALUES
  (1, 'Keynote', 1, 1, '#CC3333', 1), (2, 'Workshop', 2, 1, '#33AA55', 1), (3, 'Talk', 3, 1, '#3366CC', 1);
INSERT INTO event_category_closure (parent_ref, child_ref, depth) VALUES (1, 1, 0), (2, 2, 0), (3, 3, 0);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, time_start, time_stop, venue, event_type, top_filter_ref, rank, sort_order) VALUES
  (1, 'S1', 'Opening Keynote', 'O', 'Where the next year takes us', '2026-12-15 09:00:00', '2026-12-15 10:00:00', 1, 1, 1, 1, 1),
  (2, 'S2', 'Data on Devices', 'D', 'Offline first in practice', '2026-12-15 10:30:00', '2026-12-15 11:30:00', 2, 2, 1, 2, 2),
  (3, 'S3', 'Building Event Apps', 'B', 'A hands-on workshop', '2026-12-15 13:00:00', '2026-12-15 15:00:00', 2, 3, 1, 3, 3),
  (4, 'S4', 'Expo Tour', 'E', 'Meet the exhibitors', '2026-12-16 10:00:00', '2026-12-16 11:00:00', 3, NULL, 2, 4, 4),
  (5, 'S5', 'Closing Panel', 'C', 'Questions and answers', '2026-12-16 16:00:00', '2026-12-16 17:00:00', 1, 1, 1, 5, 5);
-- the sessions' details type "e", which the favourites tab of sessions lists (Event.queryBySerialsAndTypes)
UPDATE event SET details_display_type = 'e';
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (1, 1, 'Type'), (2, 3, 'Type'), (3, 2, 'Type'), (4, 3, 'Type'), (5, 1, 'Type');
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES (1, 1, 'speaker'), (2, 2, 'speaker'), (3, 3, 'speaker'), (5, 1, 'speaker'), (5, 2, 'speaker');
INSERT INTO sponsor (serial, title, logo_url, visit_url) VALUES (1, 'Northwind', '', 'https://127.0.0.1:38471/sponsor/1');
INSERT INTO sponsor_event_links (sponsor, event) VALUES (1, 1);
INSERT INTO settings_kv (key, value, default_value) VALUES ('CONFIG_event_name', 'Seed Conference', NULL);
INSERT INTO details_display (serial, type, style, sort_order, header_title) VALUES
  (1, 'e', 'header', 1, NULL), (2, 'e', 'description_show_more', 2, 'About'), (3, 'e', 'venue_map', 3, 'Where'),
  (4, 'e', 'participants', 4, 'Speakers'), (5, 'v', 'header', 1, NULL), (6, 'v', 'schedule', 2, 'Sessions'),
  (7, 'a', 'header', 1, NULL), (8, 'et', 'header', 1, NULL), (9, 'et', 'subevents', 2, 'Sessions'),
  (10, 'speaker', 'header', 1, NULL), (11, 'speaker', 'subevents', 2, 'Sessions');
-- sessions and venues can be favourited (app.favorites.FavoriteStore: the types with an add_favorite row)
INSERT INTO details_display (serial, type, style, sort_order, header_title) VALUES (12, 'e', 'add_favorite', 5, NULL), (13, 'v', 'add_favorite', 3, NULL);
-- a session with speakers opens its own details (Event.publishChange): its speaker count, the session's serial the argument
INSERT INTO settings_kv (key, value, default_value) VALUES ('get_speakers_count_query', 'SELECT COUNT(*) FROM event_event_type_links WHERE event = ?', NULL);
INSERT INTO details_display (serial, type, style, sort_order, header_title, options) VALUES
  (14, 'v', 'action_launch_external', 3, NULL, '{"package_name":"org.example.guide","title":"Venue guide"}');
INSERT INTO page (serial, name, content) VALUES (1, 'About', '<h1>Seed Conference</h1><p>Two days of talks and workshops.</p>');
UPDATE details_display SET data_extension_key = 'description' WHERE serial = 2;
INSERT INTO data_extensions (serial_ref, table_name, key, value) VALUES (1, 'e', 'description', 'The year ahead, in one hour.');
INSERT INTO settings_kv (key, value, default_value) VALUES ('CONFIG_sponsorship_service_base_url', 'https://127.0.0.1:38471/', NULL);
INSERT INTO advertising_banners (serial, name, picture_url, link, sort_order) VALUES
  (1, 'Gold sponsor', 'https://127.0.0.1:38471/static/banner1.png', 'https://example.org/gold', 1),
  (2, 'Silver sponsor', 'https://127.0.0.1:38471/static/banner2.png', 'https://example.org/silver', 2);
CREATE TABLE application_shortcut (serial INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, picture_url TEXT, link_url TEXT,
  sort_order INTEGER);
INSERT INTO application_shortcut (serial, title, subtitle, picture_url, link_url, sort_order) VALUES
  (1, 'Schedule', NULL, NULL, '/sessions', 1);
INSERT INTO navigation_section (serial, title, pinned, sort_order) VALUES (1, 'Event', 0, 1), (2, 'More', 1, 2);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES
  (1, 1, 'today', 'Today', '/today', '{"default_selection":"1"}', NULL, 1),
  (2, 1, 'schedule', 'Schedule', '/sessions', NULL, NULL, 2),
  (3, 1, 'discover', 'Discover', '/discoverv2_sequence', NULL, NULL, 3),
  (4, 1, 'attendees', 'Attendees', '/attendees', NULL, NULL, 4),
  (5, 1, 'map', 'Map', '/map', NULL, NULL, 5),
  (6, 2, 'about', 'About', '/about', NULL, NULL, 6);
INSERT INTO theme (name, type, value, resolution, os, requirement) VALUES
  ('als_pdtColor', 'color', '#FF1F3A5F', NULL, 'all', 'pre-main'), ('als_ctdColor', 'color', '#FF16304F', NULL, 'all', 'pre-main');
-- the game's rules page (GameRulesFragment): the rules text and its background colour; the live stream's compose bar colour
INSERT INTO settings_kv (key, value, default_value) VALUES ('SEMANTICS_actions_rules', '<h2>Game rules</h2><p>Each booth code you enter scores one point.</p>', NULL);
INSERT INTO theme (name, type, value, resolution, os, requirement) VALUES ('game_rules_bgColor', 'color', '#FFF4F6FA', NULL, 'all', 'pre-main'),
  ('session_live_stream_compose_bgColor', 'color', '#FFE8EEF6', NULL, 'all', 'pre-main');
CREATE TABLE screen (path TEXT, title TEXT, unique_params TEXT, uri_params TEXT, tabs TEXT);
INSERT INTO screen (path, title, unique_params, uri_params, tabs) VALUES
  ('/settings', 'Settings', NULL, NULL, NULL), ('/inbox', 'Inbox', NULL, NULL, NULL), ('/psn', 'Wall', NULL, NULL, NULL),
  ('/events', 'Sessions', NULL, NULL, NULL), ('/about', 'About', NULL, NULL, NULL), ('/map', 'Map', NULL, NULL, NULL),
  ('/barcode_scanner', 'Scanner', NULL, NULL, NULL), ('/action_links', 'Links', NULL, NULL, NULL), ('/interstitial_image', 'Sponsor', NULL, NULL, NULL),
  ('/today', 'Today', NULL, NULL, NULL), ('/schedulev2', 'Schedule', NULL, NULL, NULL), ('/filters', 'Filters', NULL, NULL, NULL),
  ('/recommendations', 'Recommended', NULL, NULL, NULL), ('/richpush', 'Messages', NULL, NULL, NULL), ('/login', 'Log in', NULL, NULL, NULL),
  ('/contact_request', 'Contact me', NULL, NULL, NULL);
-- the attendee list's title when a link names none (AttendeeListScreenView)
INSERT INTO screen (path, title, unique_params, uri_params, tabs) VALUES ('/attendees', 'Attendees', NULL, NULL, NULL);
-- the titles of the screens that the program opens without one: a tapped category's items or subcategories
-- (BaseAdListFragment2), the map's venue list (VenueHostFragment), the profile (ItemViewFactory), a web page (ActionRouter)
INSERT INTO screen (path, title, unique_params, uri_params, tabs) VALUES ('/venues', 'Venues', NULL, NULL, NULL),
  ('/venue_category', 'Venues', NULL, NULL, NULL), ('/indexes', 'Speakers', NULL, NULL, NULL), ('/index_category', 'Speakers', NULL, NULL, NULL),
  ('/my_profile', 'My profile', NULL, NULL, NULL), ('/html', 'Web', NULL, NULL, NULL);
-- a venue's own category, which the map's venue filter reads (Venue.buildCategoryFilter), as its category links give it
UPDATE venue SET venue_category_ref = (SELECT venue_category FROM venue_venue_category_links WHERE venue = venue.serial);
-- the favourites screen's title when a link names none (UserFavoritesScreenView)
INSERT INTO screen (path, title, unique_params, uri_params, tabs) VALUES ('/favorites', 'Favourites', NULL, NULL, NULL);
CREATE TABLE action_sections (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);
CREATE TABLE action_links (serial INTEGER PRIMARY KEY, title TEXT, picture_url_android TEXT, action_type TEXT, action_value TEXT,
  picture_size TEXT, parent_ref INTEGER, action_sections_ref INTEGER, sort_order INTEGER, navigation_page_ref INTEGER,
  platform TEXT, tablet TEXT, landscape TEXT);
INSERT INTO action_sections (serial, name, sort_order) VALUES (1, 'Links', 1);
INSERT INTO action_links (serial, title, picture_url_android, action_type, action_value, picture_size, parent_ref, action_sections_ref, sort_order) VALUES
  (1, 'Gold sponsor', NULL, 'website', 'https://example.org/gold', NULL, 0, 1, 1), (2, 'About us', NULL, 'aboutus', '/about', NULL, 0, 1, 2);
UPDATE event SET picture_url = 'https://127.0.0.1:38471/static/keynote.png' WHERE serial = 1;
INSERT INTO settings_kv (key, value, default_value) VALUES ('CONFIG_search_legacy_enabled', 'false', NULL);
INSERT INTO screen (path, title, unique_params, uri_params, tabs) VALUES
  ('/search', 'Search', NULL, NULL, '[{"url":"/search_results?search_type=e","title":"Sessions","selected":true},{"url":"/search_results?search_type=a","title":"People"}]');
INSERT INTO settings_kv (key, value, default_value) VALUES ('CONFIG_create_account_fields',
  '[{"type":"email","key":"email","hint_text":"Email","required":true,"empty_error_text":"Enter your email"},{"type":"password","key":"password","hint_text":"Password","required":true,"empty_error_text":"Choose a password","min_length":6},{"type":"text","key":"name","hint_text":"Name"}]', NULL);
CREATE TABLE beacon_device (serial TEXT, major TEXT, minor TEXT, label TEXT, original_serial TEXT);
CREATE TABLE beacon_action (serial TEXT, message TEXT, deep_link_url TEXT, trigger_time_start TEXT, trigger_time_stop TEXT,
  on_departure INTEGER, on_arrival INTEGER, linger_seconds INTEGER, fallback_deep_link_url TEXT, fallback_message TEXT,
  background_mode INTEGER, in_range INTEGER, track_footfall INTEGER, trigger_frequency INTEGER, trigger_min_rssi INTEGER,
  trigger_max_rssi INTEGER, description TEXT);
CREATE TABLE beacon_device_beacon_action_links (beacon_action TEXT, beacon_device TEXT);
INSERT INTO beacon_device (serial, major, minor, label, original_serial) VALUES ('R1', '100', '1', 'Expo hall', 'R1');
INSERT INTO beacon_action VALUES ('A1', 'Welcome to the expo hall', '/venue/3', NULL, NULL, 0, 1, 0, NULL, NULL, 0, 1, 0, 0, 0, 0, 'Expo hall welcome');
INSERT INTO beacon_device_beacon_action_links (beacon_action, beacon_device) VALUES ('A1', 'R1');
INSERT INTO beacon_device (serial, major, minor, label, original_serial) VALUES ('R2', '200', '1', 'Room A', 'R2');
INSERT INTO beacon_action VALUES ('A2', 'Welcome to Room A', '/venue/2', NULL, NULL, 0, 1, 0, NULL, NULL, 0, 1, 0, 0, 0, 0, 'Room A welcome');
INSERT INTO beacon_device_beacon_action_links (beacon_action, beacon_device) VALUES ('A2', 'R2');
INSERT INTO settings_kv (key, value, default_value) VALUES ('CONFIG_beacon_all_enable', 'true', NULL);
-- a session with a live stream and one with polls (FragmentSection rows: MessagesSection, PollsSection), each under its own display type,
-- last on its page, whose rest its list fills (the backend's sessions with open polls, v1/poll/object, are the sessions whose
-- display type has a session_live_polls row)
INSERT INTO details_display (serial, type, style, sort_order, header_title) VALUES
  (240, 'e_live', 'header', 1, NULL), (241, 'e_live', 'session_live_stream', 3, 'Live stream'), (242, 'e_live', 'add_favorite', 2, NULL),
  (243, 'e_polls', 'header', 1, NULL), (244, 'e_polls', 'session_live_polls', 3, 'Polls'), (245, 'e_polls', 'add_favorite', 2, NULL);
UPDATE event SET details_display_type = 'e_live' WHERE serial = 4;
UPDATE event SET details_display_type = 'e_polls' WHERE serial = 5;
