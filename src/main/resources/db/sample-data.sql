-- Sample data: three sets of smooth series, each series with gaps of 1, 2, 3 and 5 slots inside it.
-- Set 99999 holds series 100001 and 55 more of the same start and length, for the SVD report and
-- the batch SVD repair.
CREATE TEMP TABLE sample (set_id integer, set_label text, first_id integer, n integer, granul integer, norm integer, len integer, label text);
INSERT INTO sample VALUES
	(1, 'Temperature', 1001, 6, 5, 0, 300, 'Temperature sensor'),
	(2, 'Power load', 2001, 4, 10, 1, 250, 'Power meter'),
	(99999, 'Correlation study', 100001, 56, 1, 0, 400, 'Station');

INSERT INTO sets SELECT set_id, set_label, granul, norm FROM sample;

-- every series can be recovered by SVD keeping 2 dimensions
INSERT INTO series (id, granul, norm, dt_fst, dt_lst, label01, src_pk, cat02, cat04)
SELECT first_id + k, granul, norm, timestamp '2010-01-01',
	timestamp '2010-01-01' + (len - 1) * granul * interval '1 minute', label || ' ' || (k + 1), first_id + k, 2, 0
FROM sample, generate_series(0, n - 1) k;

INSERT INTO sets_series SELECT set_id, first_id + k FROM sample, generate_series(0, n - 1) k;

INSERT INTO observation
SELECT first_id + k, i * granul, round(CASE norm
		WHEN 1 THEN (10 * sin(i * (0.03 + 0.002 * k) + k) + 4 * cos(i * 0.011 * (k + 1))) / 7
		ELSE 10 * sin(i * (0.03 + 0.002 * k) + k) + 4 * cos(i * 0.011 * (k + 1)) + 20 + k END::numeric, 3)
FROM sample, generate_series(0, n - 1) k, generate_series(0, len - 1) i
WHERE i <> 40 + k % 20
	AND i NOT BETWEEN 100 + k % 20 AND 101 + k % 20
	AND i NOT BETWEEN 160 + k % 20 AND 162 + k % 20
	AND i NOT BETWEEN 210 + k % 20 AND 214 + k % 20;

-- series for the batch SVD repair: cat04 0 is the global policy keeping cat02 dimensions,
-- cat04 1 the local one with the cat02-th most correlated series
UPDATE series SET cat01 = 1 WHERE id IN (100001, 100003);
UPDATE series SET cat01 = 1, cat02 = 1, cat04 = 1 WHERE id IN (100002, 100004);
