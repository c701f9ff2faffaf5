-- Shipped content of the app: the tables of pl.wm.daogenerator.MDatabaseSchema as the generated greenDAO DAOs create them, and a few rows of each.
-- Plain SQLite; every statement ends with ';' at the end of a line. DatabaseHelper runs it into a fresh content database file.
-- menus.position holds group bits (1 drawer, 2 home, 4 slider, 8 footer), priority1/2/4/8 the order within each group.
CREATE TABLE IF NOT EXISTS "TRAILS" ("ID" INTEGER PRIMARY KEY ,"NAME" TEXT,"DESCRIPTION" TEXT,"COORDINATES_ENCODED" TEXT,"TIME" TEXT,"LENGTH" TEXT,"COLOR" TEXT,"LEVEL" INTEGER,"TYPE" INTEGER,"IMAGE" TEXT,"WWW" TEXT,"WWW_TITLE" TEXT,"PRIORITY" INTEGER,"ACTIVE" INTEGER,"DELETED" INTEGER);
CREATE TABLE IF NOT EXISTS "TRAILS_POINTS" ("ID" INTEGER PRIMARY KEY ,"TRAIL_ID" INTEGER,"LATITUDE" REAL,"LONGITUDE" REAL,"NAME" TEXT,"DESCRIPTION" TEXT,"AUDIO" TEXT,"IMAGE" TEXT,"NOTIFY_RANGE" INTEGER,"ORDER" INTEGER,"OBJECT_ID" INTEGER,"AREA_ID" INTEGER,"ACTIVE" INTEGER,"BLOCKED" INTEGER);
CREATE TABLE IF NOT EXISTS "TRAILS_TYPE" ("ID" INTEGER PRIMARY KEY ,"NAME" TEXT);
CREATE TABLE IF NOT EXISTS "OBJECTS_CONTENT" ("ID" INTEGER PRIMARY KEY ,"OBJECT_ID" INTEGER,"TYPE" TEXT,"NAME" TEXT,"CONTENT" TEXT,"PRIORITY" INTEGER,"ACTIVE" INTEGER);
CREATE TABLE IF NOT EXISTS "OBJECTS_CATEGORY" ("ID" INTEGER PRIMARY KEY ,"PARENT" INTEGER,"NAME" TEXT,"ICON" TEXT,"ORDER" INTEGER,"LEVEL" INTEGER,"HOME" INTEGER,"COUNT" INTEGER,"COUNT2" INTEGER);
CREATE TABLE IF NOT EXISTS "LISTS_ELEMENTS" ("ID" INTEGER PRIMARY KEY ,"LIST_ID" INTEGER,"LIST_CATEGORY_ID" INTEGER,"COMMUNITY_ID" INTEGER,"CREATED" TEXT,"NAME" TEXT,"DESCRIPTION" TEXT,"CONTENT" TEXT,"AUDIO" TEXT,"IMAGE" TEXT,"PRIORITY" INTEGER,"ACTIVE" INTEGER);
CREATE TABLE IF NOT EXISTS "LISTS_CATEGORIES" ("ID" INTEGER PRIMARY KEY ,"LIST_ID" INTEGER,"NAME" TEXT);
CREATE TABLE IF NOT EXISTS "LISTS_ELEMENTS_OBJECTS" ("LIST_ELEMENT_ID" INTEGER,"OBJECT_ID" INTEGER);
CREATE TABLE IF NOT EXISTS "CONTACT_CATEGORY" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"NAME" TEXT);
CREATE TABLE IF NOT EXISTS "OBJECTS_IMAGES" ("ID" INTEGER PRIMARY KEY ,"OBJECT_ID" INTEGER,"IMAGE" TEXT,"PRIORITY" INTEGER);
CREATE TABLE IF NOT EXISTS "OBJECTS_PLACES" ("ID" INTEGER PRIMARY KEY ,"OBJECT_ID" INTEGER,"NAME" TEXT,"DESCRIPTION" TEXT,"IMAGE" TEXT,"ACTIVE" INTEGER,"DELETED" INTEGER);
CREATE TABLE IF NOT EXISTS "EVENTS" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"COMMUNITY_ID" INTEGER,"AREA_ID" INTEGER,"OBJECT_ID" INTEGER,"IS_PROMO" INTEGER,"PROMO_LEAD" TEXT,"PLACE_NAME" TEXT,"NAME" TEXT,"DESCRIPTION" TEXT,"LATITUDE" REAL,"LONGITUDE" REAL,"DATE_FROM" TEXT,"DATE_TO" TEXT,"IMAGE" TEXT,"EVENT_TYPE_ID" INTEGER,"ACTIVE" INTEGER,"DELETED" INTEGER);
CREATE TABLE IF NOT EXISTS "APPS" ("ID" INTEGER PRIMARY KEY ,"URL" TEXT,"NAME" TEXT,"SHORT_NAME" TEXT,"DESCRIPTION" TEXT,"ICON" TEXT,"QR" TEXT,"LATITUDE" REAL,"LONGITUDE" REAL,"STYLE" TEXT,"CATEGORY_ID" INTEGER,"PRIORITY" INTEGER,"LANGUAGE" TEXT,"IOS" TEXT,"ANDROID" TEXT,"ACTIVE" INTEGER,"BO" INTEGER,"COMMUNITY" TEXT,"DB_NAME" TEXT,"DB_VERSION" INTEGER,"DB_UPDATE" TEXT);
CREATE TABLE IF NOT EXISTS "MENUS" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"TYPE" TEXT,"PARENT" INTEGER,"NAME" TEXT,"DESCRIPTION" TEXT,"ICON" TEXT,"IMAGE" TEXT,"POSITION" INTEGER,"ACTION" TEXT,"PARAMS" TEXT,"PRIORITY" INTEGER,"PRIORITY1" INTEGER,"PRIORITY2" INTEGER,"PRIORITY4" INTEGER,"PRIORITY8" INTEGER,"PLATFORM" INTEGER,"ACTIVE" INTEGER,"VISIBILITY" INTEGER);
CREATE TABLE IF NOT EXISTS "LISTS" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"NAME" TEXT,"TYPE" TEXT,"VOTING" INTEGER);
CREATE TABLE IF NOT EXISTS "EVENTS_TYPE" ("ID" INTEGER PRIMARY KEY ,"NAME" TEXT,"ACTIVE" INTEGER);
CREATE TABLE IF NOT EXISTS "geo_area" ("ID" INTEGER PRIMARY KEY ,"COUNTRY_ID" INTEGER,"REGION_ID" INTEGER,"DISTRICT_ID" INTEGER,"COMMUNITY_ID" INTEGER,"NAME" TEXT,"DESCRIPTION" TEXT);
CREATE TABLE IF NOT EXISTS "GEO_COMMUNITY" ("ID" INTEGER PRIMARY KEY ,"COUNTRY_ID" INTEGER,"REGION_ID" INTEGER,"DISTRICT_ID" INTEGER,"NAME" TEXT,"LONGITUDE" REAL,"LATITUDE" REAL,"GEOMETRY_ENCODED" TEXT);
CREATE TABLE IF NOT EXISTS "GEO_DISTRICT" ("ID" INTEGER PRIMARY KEY ,"COUNTRY_ID" INTEGER,"REGION_ID" INTEGER,"NAME" TEXT,"CAPITAL" TEXT,"GEOMETRY_ENCODED" TEXT);
CREATE TABLE IF NOT EXISTS "OBJECTS" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"NAME" TEXT,"DESCRIPTION" TEXT,"LONGITUDE" REAL,"LATITUDE" REAL,"POLYGONS_ENCODED" TEXT,"ADDRESS" TEXT,"EMAIL" TEXT,"WWW" TEXT,"CONTACT" TEXT,"COLOR" TEXT,"IMAGE" TEXT,"POLYGONS" TEXT,"AUDIO" TEXT,"PLAN" TEXT,"CATEGORY_ID" INTEGER,"AREA_ID" INTEGER,"COMMUNITY_ID" INTEGER,"PRIORITY" INTEGER,"ACTIVE" INTEGER,"DELETED" INTEGER,"BLOCKED" INTEGER,"IMPORTED" INTEGER,"IMPORT_ID" INTEGER);
CREATE TABLE IF NOT EXISTS "PAGES" ("ID" INTEGER PRIMARY KEY ,"NAME" TEXT,"CONTENT" TEXT);
CREATE TABLE IF NOT EXISTS "PAGES_IMAGES" ("ID" INTEGER PRIMARY KEY ,"PAGE_ID" INTEGER,"IMAGE" TEXT,"ADDED" TEXT,"PRIORITY" INTEGER);
CREATE TABLE IF NOT EXISTS "PAGES_BUTTONS" ("ROWID" INTEGER PRIMARY KEY ,"PAGE_ID" INTEGER,"BUTTON_ID" INTEGER,"PRIORITY" INTEGER);
CREATE TABLE IF NOT EXISTS "BUTTONS" ("ROWID" INTEGER,"ID" INTEGER PRIMARY KEY ,"NAME" TEXT,"DESCRIPTION" TEXT,"ICON" TEXT,"IMAGE" TEXT,"ACTION" TEXT,"PARAMS" TEXT,"PLATFORM" INTEGER,"ACTIVE" INTEGER,"PRIORITY" INTEGER,"VISIBILITY" INTEGER);
CREATE TABLE IF NOT EXISTS "LISTS_ELEMENTS_BUTTONS" ("ROWID" INTEGER PRIMARY KEY ,"LIST_ELEMENT_ID" INTEGER,"BUTTON_ID" INTEGER,"PRIORITY" INTEGER);
CREATE TABLE IF NOT EXISTS "COMMENTS" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"MODULE" TEXT,"ITEM_ID" INTEGER,"APPUSER_ID" INTEGER,"ADDED" TEXT,"MODIFIED" TEXT,"AUTHOR" TEXT,"TITLE" TEXT,"TEXT" TEXT,"SCORE" INTEGER,"DELETED" INTEGER);
CREATE TABLE IF NOT EXISTS "QUESTS" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"NAME" TEXT,"DESCRIPTION" TEXT,"IMAGE" TEXT,"COORDINATES" TEXT,"COORDINATES_ENCODED" TEXT,"RESET" INTEGER,"VERIFY" INTEGER,"ACTIVE" INTEGER,"PRIORITY" INTEGER,"CREATED" TEXT);
CREATE TABLE IF NOT EXISTS "QUESTS_BADGES" ("ID" INTEGER PRIMARY KEY ,"QUEST_ID" INTEGER,"TYPE" TEXT,"NAME" TEXT,"MIN" INTEGER,"MAX" INTEGER,"VALUE" TEXT,"IMAGE" TEXT,"FINISH" INTEGER,"ACTIVE" INTEGER);
CREATE TABLE IF NOT EXISTS "QUESTS_ANSWERS" ("ID" INTEGER PRIMARY KEY ,"QUEST_QUESTION_ID" INTEGER,"ANSWER" TEXT,"IMAGE" TEXT,"SCORE" INTEGER,"ORDER" INTEGER);
CREATE TABLE IF NOT EXISTS "QUESTS_POINTS" ("ID" INTEGER PRIMARY KEY ,"QUEST_ID" INTEGER,"NAME" TEXT,"DESCRIPTION" TEXT,"HINT" TEXT,"LATITUDE" REAL,"LONGITUDE" REAL,"DELTA" INTEGER,"QRDATA" TEXT,"IMAGE" TEXT,"ORDER" INTEGER);
CREATE TABLE IF NOT EXISTS "QUESTS_QUESTIONS" ("ID" INTEGER PRIMARY KEY ,"QUEST_POINT_ID" INTEGER,"TYPE" TEXT,"QUESTION" TEXT,"IMAGE" TEXT,"ORDER" INTEGER);
CREATE TABLE IF NOT EXISTS "EVENTS_PROGRAM" ("ID" INTEGER PRIMARY KEY ,"EVENT_ID" INTEGER,"OBJECT_ID" INTEGER,"PLACE_ID" INTEGER,"TIME_FROM" TEXT,"TIME_TO" TEXT,"LATITUDE" REAL,"LONGITUDE" REAL,"NAME" TEXT,"DESCRIPTION" TEXT,"ACTIVE" INTEGER);
CREATE TABLE IF NOT EXISTS "APPS_SETTINGS" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"NAME" TEXT,"VALUE" TEXT);
CREATE TABLE IF NOT EXISTS "PUSH_CATEGORY" ("ID" INTEGER PRIMARY KEY ,"APP_ID" INTEGER,"NAME" TEXT);
CREATE TABLE IF NOT EXISTS "EVENTS_PROGRAM_LISTS_ELEMENTS" ("EVENTS_PROGRAM_ID" INTEGER,"LIST_ELEMENT_ID" INTEGER);
CREATE TABLE IF NOT EXISTS "APPS_CODES" ("ID" INTEGER PRIMARY KEY ,"OBJ_ID" INTEGER,"VALID_FROM" TEXT,"VALID_TO" TEXT,"ENCRYPTED" TEXT);
INSERT INTO APPS (ID, URL, NAME, SHORT_NAME, DESCRIPTION, ICON, QR, LATITUDE, LONGITUDE, STYLE, CATEGORY_ID, PRIORITY, LANGUAGE, IOS, ANDROID, ACTIVE, BO, COMMUNITY, DB_NAME, DB_VERSION, DB_UPDATE) VALUES
(75, 'http://guide.example/', 'Event Demo', 'Demo', 'City guide and conference programme', '', '', 52.2297, 21.0122, 'body{font-family:sans-serif;color:#333;margin:8px}a{color:#c62828}', 1, 1, 'en', '', '', 1, 0, '', 'event_demo', 1, '2030-05-01');
INSERT INTO APPS_SETTINGS (ID, APP_ID, NAME, VALUE) VALUES
(1, 75, 'home_columns', '3'),
(2, 75, 'footer_type', 'mixed'),
(3, 75, 'home_title', '1'),
(4, 75, 'slider_toggle', '0');
INSERT INTO MENUS (ID, APP_ID, TYPE, PARENT, NAME, DESCRIPTION, ICON, IMAGE, POSITION, ACTION, PARAMS, PRIORITY, PRIORITY1, PRIORITY2, PRIORITY4, PRIORITY8, PLATFORM, ACTIVE, VISIBILITY) VALUES
(1, 75, 'header', 0, 'Event', '', 'a', '', 1, '', '', 1, 1, 0, 0, 0, 0, 1, 0),
(2, 75, 'element', 0, 'Programme', '', 'b', '', 3, 'showHome', '', 2, 2, 1, 0, 0, 0, 1, 0),
(3, 75, 'element', 0, 'My programme', '', 'c', '', 3, 'showEventsFavourite', '', 3, 3, 2, 0, 0, 0, 1, 0),
(4, 75, 'element', 0, 'Events', '', 'd', '', 3, 'showEvents', '', 4, 4, 3, 0, 0, 0, 1, 0),
(5, 75, 'element', 0, 'Speakers', '', 'e', '', 3, 'showList', '1', 5, 5, 4, 0, 0, 0, 1, 0),
(6, 75, 'element', 0, 'Floor plan', '', 'f', '', 3, 'showList', '138', 6, 6, 5, 0, 0, 0, 1, 0),
(7, 75, 'element', 0, 'Keynote speaker', '', 'e', '', 1, 'showListElement', '11', 7, 7, 0, 0, 0, 0, 1, 0),
(8, 75, 'element', 0, 'City Run', '', 'd', '', 1, 'showEvent', '2', 8, 8, 0, 0, 0, 0, 1, 0),
(9, 75, 'separator', 0, '', '', '', '', 1, '', '', 9, 9, 0, 0, 0, 0, 1, 0),
(10, 75, 'header', 0, 'Guide', '', 'g', '', 1, '', '', 10, 10, 0, 0, 0, 0, 1, 0),
(11, 75, 'element', 0, 'Map', '', 'h', '', 3, 'showMap', '', 11, 11, 6, 0, 0, 0, 1, 0),
(12, 75, 'element', 0, 'Sightseeing', '', 'h', '', 1, 'showMap', '1', 12, 12, 0, 0, 0, 0, 1, 0),
(13, 75, 'element', 0, 'Food and drink', '', 'i', '', 1, 'showObjects', '2', 13, 13, 0, 0, 0, 0, 1, 0),
(14, 75, 'element', 0, 'Congress Hall', '', 'h', '', 1, 'showObjectOnMap', '1', 14, 14, 0, 0, 0, 0, 1, 0),
(15, 75, 'element', 0, 'Trails', '', 'j', '', 3, 'showListTrails', '', 15, 15, 7, 0, 0, 0, 1, 0),
(16, 75, 'element', 0, 'Walking trails', '', 'j', '', 1, 'showListTrails', '1', 16, 16, 0, 0, 0, 0, 1, 0),
(17, 75, 'element', 0, 'Old Town walk', '', 'j', '', 1, 'showMapTrail', '1', 17, 17, 0, 0, 0, 0, 1, 0),
(18, 75, 'element', 0, 'City game', '', 'k', '', 3, 'showQuests', '', 18, 18, 8, 0, 0, 0, 1, 0),
(19, 75, 'element', 0, 'Old Town quest', '', 'k', '', 1, 'showQuestMap', '1', 19, 19, 0, 0, 0, 0, 1, 0),
(20, 75, 'separator', 0, '', '', '', '', 1, '', '', 20, 20, 0, 0, 0, 0, 1, 0),
(21, 75, 'header', 0, 'Community', '', 'l', '', 1, '', '', 21, 21, 0, 0, 0, 0, 1, 0),
(22, 75, 'element', 0, 'News', '', 'm', '', 3, 'showList', '3', 22, 22, 9, 0, 0, 0, 1, 0),
(23, 75, 'element', 0, 'Contacts', '', 'n', '', 1, 'showList', '2', 23, 23, 0, 0, 0, 0, 1, 0),
(24, 75, 'element', 0, 'Vote for a project', '', 'o', '', 1, 'showList', '4', 24, 24, 0, 0, 0, 0, 1, 0),
(25, 75, 'element', 0, 'Building progress', '', 'p', '', 1, 'showList', '5', 25, 25, 0, 0, 0, 0, 1, 0),
(26, 75, 'element', 0, 'Gallery', '', 'q', '', 1, 'showList', '6', 26, 26, 0, 0, 0, 0, 1, 0),
(27, 75, 'element', 0, 'About', '', 'r', '', 3, 'showText', '1', 27, 27, 10, 0, 0, 0, 1, 0),
(28, 75, 'element', 0, 'Chat wall', '', 's', '', 1, 'showHydePark', '1', 28, 28, 0, 0, 0, 0, 1, 0),
(29, 75, 'element', 0, 'Polls', '', 't', '', 3, 'showPolls', '', 29, 29, 11, 0, 0, 0, 1, 0),
(30, 75, 'element', 0, 'Deals', '', 'u', '', 3, 'showDeals', '', 30, 30, 12, 0, 0, 0, 1, 0),
(31, 75, 'element', 0, 'More', '', 'v', '', 3, 'showSubmenusList', '31', 31, 31, 13, 0, 0, 0, 1, 0),
(32, 75, 'element', 31, 'Weather', '', 'w', '', 1, 'showWeather', '52.2297,21.0122', 32, 32, 0, 0, 0, 0, 1, 0),
(33, 75, 'element', 31, 'Weather map', '', 'w', '', 1, 'showWeather', '', 33, 33, 0, 0, 0, 0, 1, 0),
(34, 75, 'element', 31, 'Highlights', '', 'h', '', 1, 'showMapPriority', '', 34, 34, 0, 0, 0, 0, 1, 0),
(35, 75, 'element', 31, 'Website', '', 'x', '', 1, 'showURL', 'https://guide.example/', 35, 35, 0, 0, 0, 0, 1, 0),
(36, 75, 'element', 31, 'Live stream', '', 'y', '', 1, 'showVideoStream', 'https://guide.example/live/stream.m3u8', 36, 36, 0, 0, 0, 0, 1, 0),
(37, 75, 'element', 31, 'Notifications', '', 'z', '', 1, 'showPushSettings', '', 37, 37, 0, 0, 0, 0, 1, 0),
(38, 75, 'separator', 0, '', '', '', '', 1, '', '', 38, 38, 0, 0, 0, 0, 1, 0),
(39, 75, 'header', 0, 'Account', '', 'A', '', 1, '', '', 39, 39, 0, 0, 0, 0, 1, 0),
(40, 75, 'element', 0, 'My results', '', 'B', '', 3, 'showUserResult', '', 40, 40, 14, 0, 0, 0, 1, 0),
(41, 75, 'element', 0, 'My account', '', 'C', '', 1, 'showAccount', '', 41, 41, 0, 0, 0, 0, 1, 0),
(42, 75, 'element', 0, 'Sign in', '', 'D', '', 1, 'showLogin', '', 42, 42, 0, 0, 0, 0, 1, 0),
(43, 75, 'element', 0, 'Sign out', '', 'E', '', 1, 'showLogout', '', 43, 43, 0, 0, 0, 0, 1, 0),
(44, 75, 'element', 0, 'Tech Conference 2030', 'Two days of talks', 'd', 'menus/slide1.jpg', 4, 'showEvent', '1', 44, 0, 0, 1, 0, 0, 1, 0),
(45, 75, 'element', 0, 'Explore the city', 'Places and trails', 'h', 'menus/slide2.jpg', 4, 'showMap', '', 45, 0, 0, 2, 0, 0, 1, 0),
(46, 75, 'element', 0, 'Play the city game', 'Find the points', 'k', 'menus/slide3.jpg', 4, 'showQuests', '', 46, 0, 0, 3, 0, 0, 1, 0),
(47, 75, 'element', 0, 'Home', '', 'b', '', 8, 'showHome', '', 47, 0, 0, 0, 1, 0, 1, 0),
(48, 75, 'element', 0, 'Map', '', 'h', '', 8, 'showMap', '', 48, 0, 0, 0, 2, 0, 1, 0),
(49, 75, 'element', 0, 'Account', '', 'C', '', 8, 'showAccount', '', 49, 0, 0, 0, 3, 0, 1, 0);
INSERT INTO GEO_COMMUNITY (ID, COUNTRY_ID, REGION_ID, DISTRICT_ID, NAME, LONGITUDE, LATITUDE, GEOMETRY_ENCODED) VALUES
(1, 1, 1, 1, 'Downtown', 21.0122, 52.2297, '_ir}Hoxz~B?_pR_vJ??~oR~uJ?'),
(2, 1, 1, 1, 'Riverside', 21.1000, 52.1750, 'oph}Hoin_C?_pRowH??~oRnwH?');
INSERT INTO GEO_DISTRICT (ID, COUNTRY_ID, REGION_ID, NAME, CAPITAL, GEOMETRY_ENCODED) VALUES
(1, 1, 1, 'Capital district', 'Downtown', '');
INSERT INTO GEO_AREA (ID, COUNTRY_ID, REGION_ID, DISTRICT_ID, COMMUNITY_ID, NAME, DESCRIPTION) VALUES
(1, 1, 1, 1, 1, 'Old Town', 'The historic centre'),
(2, 1, 1, 1, 2, 'River bank', 'Parks along the river');
INSERT INTO OBJECTS_CATEGORY (ID, PARENT, NAME, ICON, "ORDER", LEVEL, HOME, COUNT, COUNT2) VALUES
(1, 0, 'Sightseeing', '1.png', 1, 0, 1, 2, 3),
(2, 0, 'Food and drink', '2.png', 2, 0, 1, 2, 2),
(3, 0, 'Venues', '3.png', 3, 0, 0, 1, 1),
(4, 1, 'Monuments', '4.png', 1, 1, 0, 1, 1),
(5, 1, 'Parks', '5.png', 2, 1, 0, 1, 1),
(6, 2, 'Restaurants', '6.png', 1, 1, 0, 1, 1),
(7, 2, 'Cafes', '7.png', 2, 1, 0, 1, 1);
INSERT INTO OBJECTS (ID, APP_ID, NAME, DESCRIPTION, LONGITUDE, LATITUDE, POLYGONS_ENCODED, ADDRESS, EMAIL, WWW, CONTACT, COLOR, IMAGE, POLYGONS, AUDIO, PLAN, CATEGORY_ID, AREA_ID, COMMUNITY_ID, PRIORITY, ACTIVE, DELETED, BLOCKED, IMPORTED, IMPORT_ID) VALUES
(1, 75, 'Congress Hall', '<p>The conference venue with three halls.</p>', 21.0122, 52.2297, '', '1 Main Square', 'hall@guide.example', 'https://guide.example/hall', '+48 22 123 45 67', '#c62828', 'objects/hall.jpg', '', '', '<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 300 200"><script>function selectPlace(id){Array.prototype.forEach.call(document.getElementsByTagName("rect"),function(r){r.setAttribute("fill",r.id=="p"+id?"#ffb74d":"#eeeeee")})}</script><rect id="p1" x="5" y="5" width="140" height="190" fill="#eeeeee" stroke="#333" onclick="Android.selectPlace(''1'')"/><rect id="p2" x="155" y="5" width="140" height="90" fill="#eeeeee" stroke="#333" onclick="Android.selectPlace(''2'')"/><rect id="p3" x="155" y="105" width="140" height="90" fill="#eeeeee" stroke="#333" onclick="Android.selectPlace(''3'')"/></svg>', 3, 1, 1, 1, 1, 0, 0, NULL, 0),
(2, 75, 'Royal Castle', '<p>A rebuilt royal residence.</p>', 21.0140, 52.2320, '', '4 Castle Square', 'castle@guide.example', 'https://guide.example/castle', '+48 22 234 56 78', '#1565c0', 'objects/castle.jpg', '', '', NULL, 4, 1, 1, 1, 1, 0, 0, NULL, 0),
(3, 75, 'Royal Park', '<p>Gardens, ponds and a palace on the water.</p>', 21.0350, 52.2150, '', '1 Park Lane', '', 'https://guide.example/park', '', '#2e7d32', 'objects/park.jpg', '', '', NULL, 5, 2, 2, 0, 1, 0, 0, NULL, 0),
(4, 75, 'Riverside Bistro', '<p>Local food by the river.</p>', 21.0300, 52.2400, '', '7 River Street', 'bistro@guide.example', '', '+48 22 345 67 89', '#6d4c41', 'objects/bistro.jpg', '', '', NULL, 6, 2, 2, 0, 1, 0, 0, NULL, 0),
(5, 75, 'Green Cafe', '<p>Coffee and cakes.</p>', 21.0110, 52.2310, '', '3 Market Street', '', '', '+48 22 456 78 90', '#558b2f', '', '', '', NULL, 7, 1, 1, 0, 1, 0, 0, NULL, 0),
(6, 75, 'Closed Gallery', '<p>Deleted place.</p>', 21.0100, 52.2300, '', '', '', '', '', '', '', '', '', NULL, 4, 1, 1, 0, 1, 1, 0, NULL, 0);
INSERT INTO OBJECTS_IMAGES (ID, OBJECT_ID, IMAGE, PRIORITY) VALUES
(1, 1, 'objects/hall_inside.jpg', 1),
(2, 1, 'objects/hall_stage.jpg', 2),
(3, 2, 'objects/castle_yard.jpg', 1);
INSERT INTO OBJECTS_CONTENT (ID, OBJECT_ID, TYPE, NAME, CONTENT, PRIORITY, ACTIVE) VALUES
(1, 1, 'text', 'Opening hours', 'Mon-Sun 8:00-20:00', 1, 1),
(2, 1, 'text', 'Access', 'Tram 4, 15, 18', 2, 1),
(3, 2, 'text', 'Tickets', 'Free on Wednesdays', 1, 1);
INSERT INTO OBJECTS_PLACES (ID, OBJECT_ID, NAME, DESCRIPTION, IMAGE, ACTIVE, DELETED) VALUES
(1, 1, 'Hall A', 'Main hall, 400 seats', 'places/hall_a.jpg', 1, 0),
(2, 1, 'Room B', 'Workshop room, 40 seats', '', 1, 0),
(3, 1, 'Room C', 'Meeting room, 20 seats', '', 1, 0);
INSERT INTO EVENTS_TYPE (ID, NAME, ACTIVE) VALUES
(1, 'Conference', 1),
(2, 'Sport', 1),
(3, 'Music', 1);
INSERT INTO EVENTS (ID, APP_ID, COMMUNITY_ID, AREA_ID, OBJECT_ID, IS_PROMO, PROMO_LEAD, PLACE_NAME, NAME, DESCRIPTION, LATITUDE, LONGITUDE, DATE_FROM, DATE_TO, IMAGE, EVENT_TYPE_ID, ACTIVE, DELETED) VALUES
(1, 75, 1, 1, 1, 1, 'Two days of talks and workshops', 'Congress Hall', 'Tech Conference 2030', '<p>Talks, workshops and a panel on the city of tomorrow.</p>', 52.2297, 21.0122, '2030-05-20', '2030-05-21', 'events/conference.jpg', 1, 1, 0),
(2, 75, 2, 2, 3, 0, '', 'Royal Park', 'City Run', '<p>A 10 km run through the parks.</p>', 52.2150, 21.0350, '2030-06-01', '2030-06-01', 'events/run.jpg', 2, 1, 0),
(3, 75, 0, 1, 0, 0, '', 'Main Square', 'Open-air Concert', '<p>Music on the square.</p>', 52.2300, 21.0110, '2030-06-10', '2030-06-10', '', 3, 1, 0),
(4, 75, 1, 1, 1, 0, '', 'Congress Hall', 'Winter Fair 2020', '<p>Past event.</p>', 52.2297, 21.0122, '2020-12-10', '2020-12-12', '', 1, 1, 0);
INSERT INTO EVENTS_PROGRAM (ID, EVENT_ID, OBJECT_ID, PLACE_ID, TIME_FROM, TIME_TO, LATITUDE, LONGITUDE, NAME, DESCRIPTION, ACTIVE) VALUES
(1, 1, 1, 1, '2030-05-20 09:00:00', '2030-05-20 09:30:00', 52.2297, 21.0122, 'Opening', '<p>Welcome by the organisers.</p>', 1),
(2, 1, 1, 1, '2030-05-20 09:30:00', '2030-05-20 10:30:00', 52.2297, 21.0122, 'Keynote: Cities of the future', '<p>How data shapes our cities.</p>', 1),
(3, 1, 1, 2, '2030-05-20 11:00:00', '2030-05-20 12:30:00', 52.2297, 21.0122, 'Workshop: Mobile maps', '<p>Build a map app in 90 minutes.</p>', 1),
(4, 1, 1, 1, '2030-05-21 10:00:00', '2030-05-21 11:00:00', 52.2297, 21.0122, 'Panel: Open data', '<p>Speakers discuss open city data.</p>', 1),
(5, 1, 1, 3, '2030-05-21 11:30:00', '2030-05-21 12:30:00', 52.2297, 21.0122, 'Lecture: Audio guides', '<p>Telling stories with sound.</p>', 1),
(6, 1, 1, 1, '2030-05-21 15:00:00', '2030-05-21 15:30:00', 52.2297, 21.0122, 'Closing', '<p>Summary and prizes.</p>', 1);
INSERT INTO LISTS (ID, APP_ID, NAME, TYPE, VOTING) VALUES
(1, 75, 'Speakers', 'people', 1),
(2, 75, 'Contacts', 'contact', 0),
(3, 75, 'News', 'news', 0),
(4, 75, 'Vote for a project', 'element', 2),
(5, 75, 'Building progress', 'percent', 0),
(6, 75, 'Gallery', 'gallery', 0),
(138, 75, 'Floor plan', 'element', 0);
INSERT INTO LISTS_CATEGORIES (ID, LIST_ID, NAME) VALUES
(1, 2, 'Organisers'),
(2, 2, 'Partners');
INSERT INTO LISTS_ELEMENTS (ID, LIST_ID, LIST_CATEGORY_ID, COMMUNITY_ID, CREATED, NAME, DESCRIPTION, CONTENT, AUDIO, IMAGE, PRIORITY, ACTIVE) VALUES
(11, 1, NULL, 1, '2030-01-10 10:00:00', 'Anna Nowak', 'Urban planner', '<p>Anna designs public spaces.</p>', '', 'people/anna.jpg', 1, 1),
(12, 1, NULL, 1, '2030-01-10 10:00:00', 'John Smith', 'Mobile developer', '<p>John builds map apps.</p>', '', 'people/john.jpg', 2, 1),
(13, 1, NULL, 2, '2030-01-10 10:00:00', 'Maria Garcia', 'Sound designer', '<p>Maria records audio guides.</p>', '', '', 3, 1),
(21, 2, 1, 1, '2030-01-10 10:00:00', 'Information desk', 'Phone: +48 22 111 22 33', '<p>Open during the conference.</p>', '', '', 1, 1),
(22, 2, 1, 1, '2030-01-10 10:00:00', 'Press office', 'press@guide.example', '<p>Accreditation and interviews.</p>', '', '', 2, 1),
(23, 2, 2, 2, '2030-01-10 10:00:00', 'City tourist office', 'Phone: +48 22 444 55 66', '<p>Maps and tickets.</p>', '', '', 3, 1),
(31, 3, NULL, 1, '2030-04-20 12:00:00', 'Programme published', 'The full programme is online.', '<p>See the programme section.</p>', '', 'news/programme.jpg', 1, 1),
(32, 3, NULL, 2, '2030-05-02 09:00:00', 'Registration open', 'Sign up for the workshops.', '<p>Places are limited.</p>', '', '', 2, 1),
(41, 4, NULL, 1, '2030-03-01 10:00:00', 'Project A: Bike lanes', 'More bike lanes downtown', '<p>12 km of new lanes.</p>', '', 'projects/a.jpg', 1, 1),
(42, 4, NULL, 1, '2030-03-01 10:00:00', 'Project B: Green roofs', 'Gardens on public buildings', '<p>Ten roofs in two years.</p>', '', 'projects/b.jpg', 2, 1),
(43, 4, NULL, 2, '2030-03-01 10:00:00', 'Project C: River beach', 'A beach on the river bank', '<p>Sand, showers and a cafe.</p>', '', '', 3, 1),
(51, 5, NULL, 1, '2030-02-01 10:00:00', 'Stage 1: Foundations', 'Finished', '100', '', 'progress/stage1.jpg', 1, 1),
(52, 5, NULL, 1, '2030-02-01 10:00:00', 'Stage 2: Walls', 'In progress', '60', '', 'progress/stage2.jpg', 2, 1),
(53, 5, NULL, 1, '2030-02-01 10:00:00', 'Stage 3: Roof', 'Started', '20', '', 'progress/stage3.jpg', 3, 1),
(61, 6, NULL, 1, '2030-05-20 10:00:00', 'Opening night', '', '', '', 'gallery/opening.jpg', 1, 1),
(62, 6, NULL, 1, '2030-05-20 12:00:00', 'Workshop', '', '', '', 'gallery/workshop.jpg', 2, 1),
(63, 6, NULL, 1, '2030-05-21 15:00:00', 'Closing', '', '', '', 'gallery/closing.jpg', 3, 0);
INSERT INTO LISTS_ELEMENTS_OBJECTS (LIST_ELEMENT_ID, OBJECT_ID) VALUES
(21, 1),
(23, 2);
INSERT INTO EVENTS_PROGRAM_LISTS_ELEMENTS (EVENTS_PROGRAM_ID, LIST_ELEMENT_ID) VALUES
(2, 11),
(3, 12),
(4, 11),
(4, 13),
(5, 13);
INSERT INTO CONTACT_CATEGORY (ID, APP_ID, NAME) VALUES
(1, 75, 'Organisers'),
(2, 75, 'Partners');
INSERT INTO PAGES (ID, NAME, CONTENT) VALUES
(1, 'About', '<h2>Tech Conference 2030</h2><p>Two days of talks in the Congress Hall.</p><p><a href="https://www.youtube.com/watch?v=dQw4w9WgXcQ">Watch the trailer</a></p>'),
(2, 'Getting there', '<p>Tram 4, 15 or 18 to Main Square.</p>');
INSERT INTO PAGES_IMAGES (ID, PAGE_ID, IMAGE, ADDED, PRIORITY) VALUES
(1, 1, 'pages/about.jpg', '2030-04-01 10:00:00', 1);
INSERT INTO BUTTONS (ROWID, ID, NAME, DESCRIPTION, ICON, IMAGE, ACTION, PARAMS, PLATFORM, ACTIVE, PRIORITY, VISIBILITY) VALUES
(1, 1, 'Take the poll', '', 't', '', 'showPolls', '', 0, 1, 1, 0),
(2, 2, 'Speakers', '', 'e', 'buttons/speakers.png', 'showList', '1', 0, 1, 2, 0),
(3, 3, 'Website', '', 'x', '', 'showURL', 'https://guide.example/', 0, 1, 3, 0),
(4, 4, 'Getting there', '', 'r', '', 'showText', '2', 0, 1, 1, 0);
INSERT INTO PAGES_BUTTONS (ROWID, PAGE_ID, BUTTON_ID, PRIORITY) VALUES
(1, 1, 1, 1),
(2, 1, 2, 2),
(3, 1, 3, 3);
INSERT INTO LISTS_ELEMENTS_BUTTONS (ROWID, LIST_ELEMENT_ID, BUTTON_ID, PRIORITY) VALUES
(1, 41, 4, 1),
(2, 11, 2, 1);
INSERT INTO TRAILS_TYPE (ID, NAME) VALUES
(1, 'Walking'),
(2, 'Cycling');
INSERT INTO TRAILS (ID, NAME, DESCRIPTION, COORDINATES_ENCODED, TIME, LENGTH, COLOR, LEVEL, TYPE, IMAGE, WWW, WWW_TITLE, PRIORITY, ACTIVE, DELETED) VALUES
(1, 'Old Town walk', '<p>The main sights of the Old Town.</p>', 'sbx}Hg}f_CcGoPoKoKoKfE', '1 h', '2.5 km', 'red', 1, 1, 'trails/oldtown.jpg', 'https://guide.example/trails/1', 'More about the walk', 1, 1, 0),
(2, 'River ride', '<p>A bike ride along the river.</p>', '_cz}Hgpe_CoKwQoKoK', '45 min', '6 km', 'blue', 2, 2, '', '', '', 0, 1, 0);
INSERT INTO TRAILS_POINTS (ID, TRAIL_ID, LATITUDE, LONGITUDE, NAME, DESCRIPTION, AUDIO, IMAGE, NOTIFY_RANGE, "ORDER", OBJECT_ID, AREA_ID, ACTIVE, BLOCKED) VALUES
(1, 1, 52.2297, 21.0122, 'Congress Hall', '<p>Start at the hall.</p>', '', 'trails/p1.jpg', 50, 1, 1, 1, 1, 0),
(2, 1, 52.2320, 21.0140, 'Royal Castle', '<p>The castle square.</p>', '', '', 50, 2, 2, 1, 1, 0),
(3, 1, 52.2350, 21.0160, 'Old Town Gate', '<p>The end of the walk.</p>', '', '', 50, 3, NULL, 1, 1, 0),
(4, 2, 52.2400, 21.0050, 'Bridge', '<p>Start on the bridge.</p>', '', '', 100, 1, NULL, 2, 1, 0),
(5, 2, 52.2440, 21.0100, 'Riverside Bistro', '<p>A stop for lunch.</p>', '', '', 100, 2, 4, 2, 1, 0);
INSERT INTO QUESTS (ID, APP_ID, NAME, DESCRIPTION, IMAGE, COORDINATES, COORDINATES_ENCODED, RESET, VERIFY, ACTIVE, PRIORITY, CREATED) VALUES
(1, 75, 'Old Town quest', '<p>Find three places and answer the questions.</p>', 'quests/oldtown.jpg', '52.2297,21.0122;52.2320,21.0140;52.2340,21.0110', 'sbx}Hg}f_CkMgJoKvQ', 1, 1, 1, 1, '2030-01-15 10:00:00'),
(2, 75, 'Test quest', '<p>For testers.</p>', '', '', '', 1, 0, 2, 0, '2030-01-15 10:00:00');
INSERT INTO QUESTS_POINTS (ID, QUEST_ID, NAME, DESCRIPTION, HINT, LATITUDE, LONGITUDE, DELTA, QRDATA, IMAGE, "ORDER") VALUES
(1, 1, 'Market Square', '<p>The heart of the Old Town.</p>', 'Look for the mermaid.', 52.2297, 21.0122, 50, '', 'quests/square.jpg', 1),
(2, 1, 'Royal Castle', '<p>Scan the code at the gate.</p>', 'The code is on the left pillar.', 52.2320, 21.0140, 50, 'WM-QUEST-1-POINT-2', '', 2),
(3, 1, 'Old Town Gate', '<p>The last point.</p>', 'North of the square.', 52.2340, 21.0110, 100, '', '', 3),
(4, 2, 'Test point', '<p>Anywhere.</p>', '', 52.2297, 21.0122, 1000, '', '', 1);
INSERT INTO QUESTS_QUESTIONS (ID, QUEST_POINT_ID, TYPE, QUESTION, IMAGE, "ORDER") VALUES
(1, 1, 'select', 'Which animal is on the square?', '', 1),
(2, 2, 'fill', 'The gate bears the name of King ___.', '', 1),
(3, 3, 'select', 'How many towers does the gate have?', 'quests/gate.jpg', 1),
(4, 3, 'select', 'Is the gate older than the castle?', '', 2),
(5, 4, 'select', 'Does the test work?', '', 1);
INSERT INTO QUESTS_ANSWERS (ID, QUEST_QUESTION_ID, ANSWER, IMAGE, SCORE, "ORDER") VALUES
(1, 1, 'A mermaid', '', 10, 1),
(2, 1, 'A lion', '', 0, 2),
(3, 1, 'An eagle', '', 0, 3),
(4, 2, 'Sigismund', '', 10, 1),
(5, 3, 'Two', '', 10, 1),
(6, 3, 'Three', '', 0, 2),
(7, 4, 'Yes', '', 5, 1),
(8, 4, 'No', '', 0, 2),
(9, 5, 'Yes', '', 1, 1);
INSERT INTO QUESTS_BADGES (ID, QUEST_ID, TYPE, NAME, MIN, MAX, VALUE, IMAGE, FINISH, ACTIVE) VALUES
(1, 1, 'visit', 'Explorer', 0, 0, '', 'badges/explorer.png', 0, 1),
(2, 1, 'score', 'Scholar', 30, 35, '', 'badges/scholar.png', 1, 1),
(3, 1, 'time', 'Sprinter', 0, 3600, '', 'badges/sprinter.png', 1, 1);
INSERT INTO APPS_CODES (ID, OBJ_ID, VALID_FROM, VALID_TO, ENCRYPTED) VALUES
(1, 1, '2030-01-01', '2030-12-31', 'demo-code-1');
INSERT INTO PUSH_CATEGORY (ID, APP_ID, NAME) VALUES
(1, 75, 'Programme changes'),
(2, 75, 'News'),
(3, 75, 'Offers');
INSERT INTO COMMENTS (ID, APP_ID, MODULE, ITEM_ID, APPUSER_ID, ADDED, MODIFIED, AUTHOR, TITLE, TEXT, SCORE, DELETED) VALUES
(1, 75, 'object', 1, 1, '2029-11-02 14:00:00', '2029-11-02 14:00:00', 'Anna Nowak', 'Congress Hall', 'Great venue, easy to reach.', 5, 0),
(2, 75, 'object', 1, 2, '2029-11-05 09:30:00', '2029-11-05 09:30:00', 'Piotr K', 'Congress Hall', 'A bit cold in Room C.', 4, 0),
(3, 75, 'object', 1, 3, '2029-11-06 10:00:00', '2029-11-06 11:00:00', 'Guest', 'Congress Hall', 'Removed.', 1, 1),
(4, 75, 'list_element', 2, 2, '2029-12-01 12:00:00', '2029-12-01 12:00:00', 'Piotr K', 'Keynote: Cities of the future', 'Looking forward to it.', 5, 0),
(5, 75, 'hydepark', 1, 1, '2025-05-20 08:40:00', '2025-05-20 08:40:00', 'Anna Nowak', 'Chat wall', 'Welcome everybody!', 0, 0),
(6, 75, 'hydepark', 1, 2, '2025-05-20 08:45:00', '2025-05-20 08:45:00', 'Piotr K', 'Chat wall', 'Where is Room B?', 0, 0);
INSERT INTO LISTS (ID, APP_ID, NAME, TYPE, VOTING) VALUES
(7, 75, 'Districts', 'community', 0);
INSERT INTO LISTS_ELEMENTS (ID, LIST_ID, LIST_CATEGORY_ID, COMMUNITY_ID, CREATED, NAME, DESCRIPTION, CONTENT, AUDIO, IMAGE, PRIORITY, ACTIVE) VALUES
(71, 7, NULL, 1, '2030-01-10 10:00:00', 'Downtown', 'The heart of the city', 'Cafes, museums and the Congress Hall.', '', '', 1, 1);
INSERT INTO TRAILS (ID, NAME, DESCRIPTION, COORDINATES_ENCODED, TIME, LENGTH, COLOR, LEVEL, TYPE, IMAGE, WWW, WWW_TITLE, PRIORITY, ACTIVE, DELETED) VALUES
(3, 'Castle audio tour', '<p>An audio guide at each stop.</p>', 'gky}Hg}f_CoKoK', '30 min', '1 km', 'green', 1, 1, '', '', '', 0, 1, 0);
INSERT INTO TRAILS_POINTS (ID, TRAIL_ID, LATITUDE, LONGITUDE, NAME, DESCRIPTION, AUDIO, IMAGE, NOTIFY_RANGE, "ORDER", OBJECT_ID, AREA_ID, ACTIVE, BLOCKED) VALUES
(6, 3, 52.2320, 21.0140, 'Castle gate', '<p>The story of the gate.</p>', 'assets://guide.wav', '', 50, 1, 2, 1, 1, 0),
(7, 3, 52.2330, 21.0150, 'Castle garden', '<p>The garden, told online.</p>', 'https://guide.example/audio/garden.mp3', '', 50, 2, NULL, 1, 1, 0);
INSERT INTO COMMENTS (ID, APP_ID, MODULE, ITEM_ID, APPUSER_ID, ADDED, MODIFIED, AUTHOR, TITLE, TEXT, SCORE, DELETED) VALUES
(15, 75, 'events_program', 2, 2, '2029-12-02 12:00:00', '2029-12-02 12:00:00', 'Piotr K', 'Keynote: Cities of the future', 'Inspiring.', 4, 0);
INSERT INTO QUESTS_BADGES (ID, QUEST_ID, TYPE, NAME, MIN, MAX, VALUE, IMAGE, FINISH, ACTIVE) VALUES
(4, 1, 'visit', 'First steps', 0, 0, '1', 'badges/first.png', 0, 1);
