-- Stand-in for the Zenius EMS monitoring database (not this project's): only the tables
-- that the mapping query getZeniusServerList reads, and a small seed. Loading it resets them.
DROP TABLE IF EXISTS zenius_disk;
DROP TABLE IF EXISTS zenius_server;

CREATE TABLE zenius_server (
    server_id   VARCHAR(50) PRIMARY KEY,
    host_name   VARCHAR(200) NOT NULL,
    description VARCHAR(500) NOT NULL DEFAULT '',
    ip_address  VARCHAR(50),
    os_name     VARCHAR(100)
);

CREATE TABLE zenius_disk (
    server_id VARCHAR(50) NOT NULL REFERENCES zenius_server (server_id),
    disk_name VARCHAR(100) NOT NULL,
    disk_size INTEGER,
    PRIMARY KEY (server_id, disk_name)
);

INSERT INTO zenius_server VALUES
    ('1001', 'web-01', 'Web server', '192.0.2.11', 'Rocky Linux 9'),
    ('1002', 'db-01', 'Database server', '192.0.2.21', 'Ubuntu 22.04'),
    ('1003', 'batch-01', 'Batch server', '192.0.2.31', 'Windows Server 2019');

INSERT INTO zenius_disk VALUES
    ('1001', '/', 100),
    ('1001', '/data', 500),
    ('1002', '/', 200),
    ('1003', 'C:', 120),
    ('1003', 'D:', 1000);
