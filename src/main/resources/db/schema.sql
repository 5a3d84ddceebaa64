-- The database of ldbe, in PostgreSQL's dialect; the package pkg_sest is a schema of functions.
-- A slot's ts is its index times the series' granularity; a gap is a slot with no observation.
DROP SCHEMA IF EXISTS pkg_sest CASCADE;
DROP TABLE IF EXISTS missing_value, observation, sets_series, sets, series CASCADE;

CREATE TABLE series (
	id integer PRIMARY KEY,
	granul integer NOT NULL,
	norm integer NOT NULL DEFAULT 0,
	dt_fst timestamp NOT NULL,
	dt_lst timestamp NOT NULL,
	label01 varchar(200),
	src_pk integer,
	align integer NOT NULL DEFAULT 0,
	cat01 integer,
	cat02 integer,
	cat04 integer
);

CREATE TABLE sets (
	id integer PRIMARY KEY,
	label varchar(200) NOT NULL,
	granul integer NOT NULL,
	norm integer NOT NULL DEFAULT 0
);

CREATE TABLE sets_series (
	src_set integer REFERENCES sets,
	src_series integer REFERENCES series,
	PRIMARY KEY (src_set, src_series)
);

CREATE TABLE observation (
	series_id integer REFERENCES series,
	ts integer,
	val numeric NOT NULL,
	PRIMARY KEY (series_id, ts)
);

CREATE TABLE missing_value (
	series_id integer REFERENCES series,
	add_dt date,
	dt date,
	ts integer,
	norm integer,
	val01 numeric,
	val02 numeric,
	val03 numeric,
	val04 numeric,
	val05 numeric,
	info05_01 varchar(4000),
	info05_02 varchar(200),
	PRIMARY KEY (series_id, ts, norm)
);

CREATE SCHEMA pkg_sest;

-- number of slots, up to the last observation
CREATE FUNCTION pkg_sest.get_length(p_id integer) RETURNS integer AS $$
	SELECT COALESCE(MAX(o.ts) / s.granul + 1, 0)
	FROM series s LEFT JOIN observation o ON o.series_id = s.id WHERE s.id = p_id GROUP BY s.granul
$$ LANGUAGE sql STABLE;

-- the values by slot, NULL in gaps
CREATE FUNCTION pkg_sest.load_series(p_id integer) RETURNS numeric[] AS $$
	SELECT COALESCE(array_agg(o.val ORDER BY g.i), '{}')
	FROM series s CROSS JOIN generate_series(0, pkg_sest.get_length(p_id) - 1) g(i)
	LEFT JOIN observation o ON o.series_id = s.id AND o.ts = g.i * s.granul
	WHERE s.id = p_id
$$ LANGUAGE sql STABLE;

-- the slots with no observation
CREATE FUNCTION pkg_sest.gap_slots(p_id integer) RETURNS TABLE (i integer, ts integer) AS $$
	SELECT g.i, g.i * s.granul
	FROM series s CROSS JOIN generate_series(0, pkg_sest.get_length(p_id) - 1) g(i)
	WHERE s.id = p_id AND NOT EXISTS (SELECT 1 FROM observation o WHERE o.series_id = s.id AND o.ts = g.i * s.granul)
$$ LANGUAGE sql STABLE;

-- the ts of each gap slot
CREATE FUNCTION pkg_sest.load_mv_indexes(p_id integer) RETURNS numeric[] AS $$
	SELECT COALESCE(array_agg(ts::numeric ORDER BY i), '{}') FROM pkg_sest.gap_slots(p_id)
$$ LANGUAGE sql STABLE;

-- the ts where each run of gap slots starts
CREATE FUNCTION pkg_sest.load_mv_blocks(p_id integer) RETURNS numeric[] AS $$
	SELECT COALESCE(array_agg(ts::numeric ORDER BY i), '{}')
	FROM (SELECT i, ts, lag(i) OVER (ORDER BY i) prev FROM pkg_sest.gap_slots(p_id)) g
	WHERE prev IS NULL OR prev <> i - 1
$$ LANGUAGE sql STABLE;

-- one row {ts, val01..val05} per stored missing value of the series in that normalization, by ts;
-- every stored column is returned whatever alignment code is asked for
CREATE FUNCTION pkg_sest.get_mvs(p_id integer, p_norm integer, p_align integer) RETURNS numeric[] AS $$
	SELECT COALESCE(array_agg(ARRAY[ts, val01, val02, val03, val04, val05] ORDER BY ts), '{}')
	FROM missing_value WHERE series_id = p_id AND norm = p_norm
$$ LANGUAGE sql STABLE;
