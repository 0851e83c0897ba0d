-- Accounts of the event backend stand-in's sign-ins (v1/live/authenticate, the proxy's auth, the sign-in
-- service): each signs in as an attendee of attendees.sql (attendee: its serial), whose profile the login
-- answers; the features (permissions) it may use and its roles. Kept apart from the attendee list
-- database, which the app downloads.
CREATE TABLE account (username TEXT PRIMARY KEY, password TEXT, attendee INTEGER);
CREATE TABLE account_permission (attendee INTEGER, permission TEXT);
CREATE TABLE account_role (attendee INTEGER, role_id TEXT, name TEXT);

INSERT INTO account (username, password, attendee) VALUES ('demo@example.org', 'demo', 1);
INSERT INTO account_permission (attendee, permission) VALUES (1, 'attendee.list'), (1, 'attendee.stream'),
  (1, 'attendee.messaging.instant'), (1, 'action.connections');
INSERT INTO account_role (attendee, role_id, name) VALUES (1, '1', 'Speaker'), (1, '2', 'Volunteer');
