-- What only the replacement server holds (it is no part of the app's content database): polls, deals and
-- forecast rows of each community (day = days from today). App 75 is the shipped app.
CREATE TABLE polls(id INTEGER PRIMARY KEY, app_id INTEGER, name TEXT, active INTEGER, start TEXT, finish TEXT, show TEXT, archive TEXT);
CREATE TABLE poll_questions(id INTEGER PRIMARY KEY, poll_id INTEGER, question TEXT, type INTEGER, position INTEGER);
CREATE TABLE poll_answers(id INTEGER PRIMARY KEY, question_id INTEGER, answer TEXT, position INTEGER);
CREATE TABLE deals(id INTEGER PRIMARY KEY, app_id INTEGER, name TEXT, image TEXT, description TEXT, coupon_limit INTEGER,
    coupon_type TEXT, active INTEGER, start TEXT, limitation TEXT, finish TEXT);
CREATE TABLE forecast(community INTEGER, day INTEGER, hour INTEGER, temp TEXT, wind TEXT, conditions TEXT, symbol INTEGER);

INSERT INTO polls VALUES (1, 75, 'How do you like the event?', 1, '2000-01-01 00:00:00', '2099-12-31 23:59:59', '2000-01-01 00:00:00', NULL);
INSERT INTO polls VALUES (2, 75, 'Last year''s catering', 1, '2000-01-01 00:00:00', '2001-01-01 00:00:00', '2001-01-01 00:00:00', '2002-01-01 00:00:00');
INSERT INTO polls VALUES (3, 75, 'Your ideas', 1, '1999-12-31 00:00:00', '2099-12-31 23:59:59', '2000-01-01 00:00:00', NULL);
INSERT INTO poll_questions VALUES (1, 1, 'Rate the talks', 1, 1);
INSERT INTO poll_questions VALUES (2, 1, 'Which days did you attend?', 2, 2);
INSERT INTO poll_questions VALUES (3, 1, 'What should we improve?', 0, 3);
INSERT INTO poll_questions VALUES (4, 2, 'Was the food good?', 1, 1);
INSERT INTO poll_questions VALUES (5, 3, 'What would you add to the programme?', 0, 1);
INSERT INTO poll_questions VALUES (6, 3, 'Will you come again?', 1, 2);
INSERT INTO poll_answers VALUES (1, 1, 'Very good', 1);
INSERT INTO poll_answers VALUES (2, 1, 'Good', 2);
INSERT INTO poll_answers VALUES (3, 1, 'Poor', 3);
INSERT INTO poll_answers VALUES (4, 2, 'Day one', 1);
INSERT INTO poll_answers VALUES (5, 2, 'Day two', 2);
INSERT INTO poll_answers VALUES (6, 4, 'Yes', 1);
INSERT INTO poll_answers VALUES (7, 4, 'No', 2);
INSERT INTO poll_answers VALUES (8, 6, 'Yes', 1);
INSERT INTO poll_answers VALUES (9, 6, 'No', 2);

INSERT INTO deals VALUES (1, 75, 'Coffee for half the price', 'coffee.jpg', 'Show the coupon at the bar.', 2, 'single', 1,
    '2000-01-01 00:00:00', 'One per person', '2099-12-31 23:59:59');
INSERT INTO deals VALUES (2, 75, '10% off in the shop', 'shop.jpg', 'Every purchase at the stand.', 0, 'multi', 1,
    '2000-01-01 00:00:00', NULL, '2099-12-31 23:59:59');
INSERT INTO deals VALUES (3, 75, 'A poster for the first visitor', 'poster.jpg', 'Ask at the entrance.', 1, 'single', 1,
    '2000-01-01 00:00:00', NULL, '2099-12-31 23:59:59');

INSERT INTO forecast VALUES (1, 0, 2, '11', '3 m/s', 'clear sky', 1), (1, 0, 8, '15', '4 m/s', 'fair', 2),
    (1, 0, 14, '21', '5 m/s', 'partly cloudy', 3), (1, 0, 20, '16', '3 m/s', 'cloudy', 4),
    (1, 1, 2, '12', '6 m/s', 'cloudy', 4), (1, 1, 8, '14', '8 m/s', 'rain showers', 5),
    (1, 1, 14, '17', '7 m/s', 'rain', 9), (1, 1, 20, '13', '4 m/s', 'light rain', 10),
    (1, 2, 2, '9', '2 m/s', 'fog', 15), (1, 2, 8, '13', '2 m/s', 'fair', 2),
    (1, 2, 14, '20', '3 m/s', 'clear sky', 1), (1, 2, 20, '15', '2 m/s', 'fair', 2);
INSERT INTO forecast VALUES (2, 0, 2, '9', '2 m/s', 'fog', 15), (2, 0, 8, '12', '3 m/s', 'cloudy', 4),
    (2, 0, 14, '16', '6 m/s', 'rain showers', 5), (2, 0, 20, '13', '5 m/s', 'rain', 9),
    (2, 1, 2, '10', '4 m/s', 'light rain', 10), (2, 1, 8, '13', '3 m/s', 'partly cloudy', 3),
    (2, 1, 14, '19', '2 m/s', 'fair', 2), (2, 1, 20, '14', '2 m/s', 'clear sky', 1),
    (2, 2, 2, '8', '1 m/s', 'clear sky', 1), (2, 2, 8, '14', '3 m/s', 'fair', 2),
    (2, 2, 14, '22', '4 m/s', 'clear sky', 1), (2, 2, 20, '17', '3 m/s', 'partly cloudy', 3);

-- The page feed and the account timeline the news feed merges (as the Graph and Twitter APIs give them).
CREATE TABLE page_posts(id TEXT PRIMARY KEY, page TEXT, message TEXT, permalink_url TEXT, created_time TEXT);
CREATE TABLE tweets(id TEXT PRIMARY KEY, screen_name TEXT, created_at TEXT, text TEXT);
CREATE TABLE feed_tokens(token TEXT PRIMARY KEY);
INSERT INTO page_posts VALUES ('101_1', 'examplepage', 'Doors open at 8:30 on both days.',
    'https://facebook.example/examplepage/posts/1', '2030-05-19T18:00:00+0000');
INSERT INTO page_posts VALUES ('101_2', 'examplepage', 'Tickets are almost sold out!',
    'https://facebook.example/examplepage/posts/2', '2030-05-01T10:00:00+0000');
INSERT INTO tweets VALUES ('9001', 'example_', 'Wed May 15 12:00:00 +0000 2030', 'Ten days to go. Follow us for updates.');

-- A result of the Old Town quest (user 1 comes from the shipped comments), so the high scores are not empty.
INSERT INTO quest_results(user_id, quest_id, start_time, end_time, score) VALUES (1, 1, 1894000000, 1894002400, 25);
INSERT INTO quest_points(result_id, point_id) VALUES (1, 1), (1, 3);
