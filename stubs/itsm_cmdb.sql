-- Stand-in for the ITSM CMDB database (not this project's): the tables that zeniusQuery.xml
-- reads and writes, and a small seed (one CI type, its attributes, no CI). Loading it resets them.
DROP TABLE IF EXISTS cmdb_ci_group_list_data_history, cmdb_ci_data_history, cmdb_ci_history,
    cmdb_ci_group_list_data, cmdb_ci_data, cmdb_ci, cmdb_class_attribute, cmdb_attribute, cmdb_type;

CREATE TABLE cmdb_type (
    type_id    VARCHAR(50) PRIMARY KEY,
    p_type_id  VARCHAR(50),
    type_name  VARCHAR(200) NOT NULL,
    type_desc  VARCHAR(500),
    type_alias VARCHAR(100) NOT NULL UNIQUE,
    type_level INTEGER NOT NULL DEFAULT 1,
    class_id   VARCHAR(50) NOT NULL,
    type_icon  VARCHAR(200)
);

CREATE TABLE cmdb_attribute (
    attribute_id    VARCHAR(50) PRIMARY KEY,
    attribute_name  VARCHAR(200) NOT NULL,
    attribute_desc  VARCHAR(500),
    attribute_type  VARCHAR(50) NOT NULL,
    attribute_text  VARCHAR(200) NOT NULL,
    -- JSON; a group-list names its child attribute ids in "option"
    attribute_value TEXT NOT NULL DEFAULT '{}',
    mapping_id      VARCHAR(100)
);

-- which attributes a class has
CREATE TABLE cmdb_class_attribute (
    class_id      VARCHAR(50) NOT NULL,
    attribute_id  VARCHAR(50) NOT NULL REFERENCES cmdb_attribute (attribute_id),
    attribute_seq INTEGER NOT NULL,
    PRIMARY KEY (class_id, attribute_id)
);

CREATE TABLE cmdb_ci (
    ci_id      VARCHAR(50) PRIMARY KEY,
    ci_no      VARCHAR(50) NOT NULL UNIQUE,
    ci_name    VARCHAR(200),
    ci_desc    VARCHAR(500),
    ci_status  VARCHAR(20) NOT NULL,
    type_id    VARCHAR(50) NOT NULL REFERENCES cmdb_type (type_id),
    interlink  BOOLEAN NOT NULL DEFAULT TRUE,
    mapping_id VARCHAR(200) NOT NULL
);

CREATE TABLE cmdb_ci_data (
    ci_id        VARCHAR(50) NOT NULL REFERENCES cmdb_ci (ci_id),
    attribute_id VARCHAR(50) NOT NULL REFERENCES cmdb_attribute (attribute_id),
    value        TEXT,
    PRIMARY KEY (ci_id, attribute_id)
);

CREATE TABLE cmdb_ci_group_list_data (
    ci_id           VARCHAR(50) NOT NULL REFERENCES cmdb_ci (ci_id),
    attribute_id    VARCHAR(50) NOT NULL REFERENCES cmdb_attribute (attribute_id),
    c_attribute_id  VARCHAR(50) NOT NULL REFERENCES cmdb_attribute (attribute_id),
    c_attribute_seq INTEGER NOT NULL,
    c_value         TEXT,
    PRIMARY KEY (ci_id, attribute_id, c_attribute_id, c_attribute_seq)
);

CREATE TABLE cmdb_ci_history (
    history_id VARCHAR(50) PRIMARY KEY,
    ci_id      VARCHAR(50) NOT NULL,
    seq        BIGINT NOT NULL,
    ci_no      VARCHAR(50),
    ci_name    VARCHAR(200),
    ci_status  VARCHAR(20),
    type_id    VARCHAR(50),
    class_id   VARCHAR(50),
    ci_icon    VARCHAR(200),
    ci_desc    VARCHAR(500),
    interlink  BOOLEAN
);

CREATE TABLE cmdb_ci_data_history (
    history_id      VARCHAR(50) PRIMARY KEY,
    ci_id           VARCHAR(50) NOT NULL,
    seq             BIGINT NOT NULL,
    attribute_id    VARCHAR(50),
    attribute_name  VARCHAR(200),
    attribute_desc  VARCHAR(500),
    attribute_type  VARCHAR(50),
    attribute_text  VARCHAR(200),
    attribute_value TEXT,
    value           TEXT
);

CREATE TABLE cmdb_ci_group_list_data_history (
    history_id        VARCHAR(50) PRIMARY KEY,
    seq               BIGINT NOT NULL,
    ci_id             VARCHAR(50) NOT NULL,
    attribute_id      VARCHAR(50),
    c_attribute_id    VARCHAR(50),
    c_attribute_seq   INTEGER,
    c_attribute_name  VARCHAR(200),
    c_attribute_desc  VARCHAR(500),
    c_attribute_type  VARCHAR(50),
    c_attribute_text  VARCHAR(200),
    c_attribute_value TEXT,
    c_value           TEXT
);

INSERT INTO cmdb_type (type_id, type_name, type_alias, type_level, class_id) VALUES
    ('TYPE_SERVER', 'Server', 'SERVER', 1, 'CLASS_SERVER');

INSERT INTO cmdb_attribute (attribute_id, attribute_name, attribute_type, attribute_text, attribute_value, mapping_id) VALUES
    ('ATTR_IP', 'ip', 'text', 'IP address', '{}', 'ip_address'),
    ('ATTR_OS', 'os', 'text', 'OS', '{}', 'os_name'),
    ('ATTR_LOCATION', 'location', 'text', 'Location', '{}', NULL),
    ('ATTR_DISK', 'disk', 'group-list', 'Disks',
        '{"option": [{"id": "ATTR_DISK_NAME"}, {"id": "ATTR_DISK_SIZE"}]}', 'disk_list'),
    ('ATTR_DISK_NAME', 'disk_name', 'text', 'Disk name', '{}', 'disk_name'),
    ('ATTR_DISK_SIZE', 'disk_size', 'text', 'Disk size (GB)', '{}', 'disk_size');

INSERT INTO cmdb_class_attribute VALUES
    ('CLASS_SERVER', 'ATTR_IP', 1),
    ('CLASS_SERVER', 'ATTR_OS', 2),
    ('CLASS_SERVER', 'ATTR_LOCATION', 3),
    ('CLASS_SERVER', 'ATTR_DISK', 4);
