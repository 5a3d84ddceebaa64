-- Part of the Oracle stand-in (stubs/standin/OracleStandIn.java): Oracle's one-argument TO_NUMBER,
-- which the program's SQL uses and PostgreSQL lacks.
CREATE OR REPLACE FUNCTION to_number(text) RETURNS numeric AS $$ SELECT $1::numeric $$ LANGUAGE sql IMMUTABLE;
