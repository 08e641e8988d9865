#!/usr/bin/env bash
# Creates the login role and the two stand-in databases named in configuration.yml on this
# machine's PostgreSQL, then loads zenius_ems.sql and itsm_cmdb.sql into them (which resets
# their tables to the seed). Safe to run again. Run as root or as postgres.
set -e
cd "$(dirname "$0")"
as_postgres() { if [ "$(id -un)" = postgres ]; then "$@"; else runuser -u postgres -- "$@"; fi; }

as_postgres psql -v ON_ERROR_STOP=1 -q -d postgres <<'SQL'
SELECT 'CREATE ROLE zenius LOGIN PASSWORD ''zenius'''
  WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'zenius') \gexec
SELECT 'CREATE DATABASE zenius_ems OWNER zenius'
  WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'zenius_ems') \gexec
SELECT 'CREATE DATABASE itsm_cmdb OWNER zenius'
  WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'itsm_cmdb') \gexec
SQL

export PGPASSWORD=zenius PGOPTIONS="-c client_min_messages=warning"
psql -v ON_ERROR_STOP=1 -q -h localhost -U zenius -d zenius_ems -f zenius_ems.sql
psql -v ON_ERROR_STOP=1 -q -h localhost -U zenius -d itsm_cmdb -f itsm_cmdb.sql
echo "stub databases zenius_ems and itsm_cmdb ready"
