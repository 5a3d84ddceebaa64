# Prepares this machine for ldbe; source it from the project's root: . bin/setup.sh [--fresh]
# Installs what is missing (PostgreSQL, Xvfb, GTK 3), starts the PostgreSQL cluster that stands in
# for Oracle, creates the role and database ldbe when absent and loads into a new database (or
# with --fresh, afresh) the schema, the stand-in's SQL and the sample data. Without a DISPLAY it
# starts Xvfb on :99 and exports DISPLAY.
need=
command -v pg_ctlcluster >/dev/null || need="$need postgresql"
command -v Xvfb >/dev/null || need="$need xvfb"
ldconfig -p | grep -q libgtk-3.so.0 || need="$need libgtk-3-0"
if [ -n "$need" ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null || return 1
fi
pg=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$pg main" || pg_createcluster "$pg" main >/dev/null
for try in 1 2 3 4 5; do
	pg_ctlcluster "$pg" main start >/dev/null 2>&1 || true
	pg_isready -q -h localhost && break
	sleep 2
done
as_postgres() { su postgres -c "psql -qtA -c \"$1\""; }
[ "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname='ldbe'")" = 1 ] || as_postgres "CREATE ROLE ldbe LOGIN PASSWORD 'ldbe'"
fresh=$1
[ "$(as_postgres "SELECT 1 FROM pg_database WHERE datname='ldbe'")" = 1 ] || { su postgres -c "createdb -O ldbe ldbe"; fresh=--fresh; }
if [ "$fresh" = --fresh ]; then
	for sql in src/main/resources/db/schema.sql stubs/oracle-standin.sql src/main/resources/db/sample-data.sql; do
		PGPASSWORD=ldbe PGOPTIONS=--client-min-messages=warning psql -q -v ON_ERROR_STOP=1 -h localhost -U ldbe -d ldbe -f "$sql" || return 1
	done
fi
if [ -z "$DISPLAY" ]; then
	if ! { [ -e /tmp/.X99-lock ] && kill -0 $(cat /tmp/.X99-lock) 2>/dev/null; }; then
		rm -f /tmp/.X99-lock
		Xvfb :99 -screen 0 1280x1024x24 >/dev/null 2>&1 &
		sleep 2
	fi
	export DISPLAY=:99
fi
