-- The host's own tables, made by the host stand-in at the first start of a database.
-- SystemIDs: the ids genID hands out.
CREATE SEQUENCE SystemIDs START WITH 1000000000000;
-- SystemInfo: the catalog of tables (one row per table the catalog manager made).
CREATE TABLE SystemInfo (tblname VARCHAR(64) PRIMARY KEY NOT NULL, systable VARCHAR(8), acl VARCHAR(255), defdir VARCHAR(255));
-- ElementCatalog: the host's elements (pages' code), by name.
CREATE TABLE ElementCatalog (elementname VARCHAR(255) PRIMARY KEY NOT NULL, description VARCHAR(255), url CLOB, resdetails1 VARCHAR(255), resdetails2 VARCHAR(255));
-- SiteCatalog: the host's pages and the element each one runs.
CREATE TABLE SiteCatalog (pagename VARCHAR(255) PRIMARY KEY NOT NULL, rootelement VARCHAR(255), description VARCHAR(255), resargs1 VARCHAR(2000), resargs2 VARCHAR(2000), pagecriteria VARCHAR(2000), cscacheinfo VARCHAR(255), sscacheinfo VARCHAR(255), acl VARCHAR(255), csstatus VARCHAR(32), pageletonly CHAR(1));
-- SystemSQL: named queries that CallSQL runs.
CREATE TABLE SystemSQL (qryname VARCHAR(255) PRIMARY KEY NOT NULL, sqlquery CLOB, qrydesc VARCHAR(255));
-- SystemACL: access control lists.
CREATE TABLE SystemACL (aclname VARCHAR(64) PRIMARY KEY NOT NULL, description VARCHAR(255));
-- SystemUserAttr: attributes of the host's users.
CREATE TABLE SystemUserAttr (id VARCHAR(64) NOT NULL, name VARCHAR(64) NOT NULL, value VARCHAR(2000));
-- MimeType: the content type of each file extension.
CREATE TABLE MimeType (extension VARCHAR(64) PRIMARY KEY NOT NULL, mimetype VARCHAR(255) NOT NULL, description VARCHAR(255));
-- FW_CSGroups: the security groups; FW_CSSecurity: the privileges groups hold on objects (read by COM.FutureTense.Access).
CREATE TABLE FW_CSGroups (name VARCHAR(64) PRIMARY KEY NOT NULL, description VARCHAR(255));
CREATE TABLE FW_CSSecurity (objtype VARCHAR(64) NOT NULL, subtype VARCHAR(255), name VARCHAR(255) NOT NULL, site VARCHAR(255), groupname VARCHAR(64), action VARCHAR(64) NOT NULL);
-- SystemUsers: the users who log in (id their directory name, password checked at login, acl a comma-separated list of ACLs).
CREATE TABLE SystemUsers (id VARCHAR(64) PRIMARY KEY NOT NULL, username VARCHAR(64) NOT NULL UNIQUE, password VARCHAR(64), acl VARCHAR(2000));
-- MungoBlobs: binary data of the blob service; urldata is an upload column (its file under upload/MungoBlobs).
CREATE TABLE MungoBlobs (id BIGINT PRIMARY KEY NOT NULL, urldata VARCHAR(255));
-- Filters: the flex filter classes by name.
CREATE TABLE Filters (name VARCHAR(64) PRIMARY KEY NOT NULL, classname VARCHAR(255), description VARCHAR(255));
-- AssetListener_reg, FW_PublishingEventRegistry: the asset event and publishing event listeners, by class name.
CREATE TABLE AssetListener_reg (name VARCHAR(255) PRIMARY KEY NOT NULL);
CREATE TABLE FW_PublishingEventRegistry (name VARCHAR(255) PRIMARY KEY NOT NULL);
-- SystemLocalAlias: the publishing aliases (a name for a local path); SystemRemoteAlias: an alias's path on each satellite server (ownerid the alias).
CREATE TABLE SystemLocalAlias (id BIGINT PRIMARY KEY NOT NULL, name VARCHAR(64) NOT NULL UNIQUE, description VARCHAR(255), path VARCHAR(255));
CREATE TABLE SystemRemoteAlias (id BIGINT PRIMARY KEY NOT NULL, ownerid BIGINT NOT NULL, satellite VARCHAR(64) NOT NULL, path VARCHAR(255));
-- Previewgen: the preview URL generators by name (classname made with (ICS, FTValList), inputargs its arguments as name=value&...).
CREATE TABLE Previewgen (name VARCHAR(64) PRIMARY KEY NOT NULL, description VARCHAR(255), classname VARCHAR(255), inputargs VARCHAR(2000));
-- LocaleMap: the installed locales (id e.g. en_US), ordinal their order.
CREATE TABLE LocaleMap (id VARCHAR(64) PRIMARY KEY NOT NULL, ordinal INTEGER);
-- LocaleTree: the tree of locale dimensions (a tree table); Category: the category codes of each asset type.
CREATE TABLE LocaleTree (nid BIGINT PRIMARY KEY NOT NULL, nparentid BIGINT NOT NULL, nrank INTEGER, ncode VARCHAR(64), otype VARCHAR(64), oid BIGINT, oversion INTEGER);
CREATE TABLE Category (id BIGINT PRIMARY KEY NOT NULL, assettype VARCHAR(64) NOT NULL, category VARCHAR(4) NOT NULL, description VARCHAR(255));
-- SystemEvents: the host's timed events by name, and whether each is on (enabled true or false); SearchIndexEvent runs the search indexing.
CREATE TABLE SystemEvents (eventname VARCHAR(64) PRIMARY KEY NOT NULL, enabled VARCHAR(8) NOT NULL);
INSERT INTO SystemEvents (eventname, enabled) VALUES ('SearchIndexEvent', 'false');
INSERT INTO SystemInfo (tblname, systable, acl) VALUES ('LocaleMap', 'yes', 'SiteGod'), ('LocaleTree', 'yes', 'SiteGod'), ('Category', 'yes', 'SiteGod'), ('SystemEvents', 'yes', 'SiteGod');
INSERT INTO SystemInfo (tblname, systable, acl) VALUES ('SystemLocalAlias', 'yes', 'SiteGod'), ('SystemRemoteAlias', 'yes', 'SiteGod'), ('Previewgen', 'yes', 'SiteGod');
INSERT INTO SystemInfo (tblname, systable, acl) VALUES ('SystemInfo', 'yes', 'SiteGod'), ('SystemUsers', 'yes', 'SiteGod'), ('MungoBlobs', 'yes', 'SiteGod'), ('Filters', 'yes', 'SiteGod'), ('ElementCatalog', 'yes', 'SiteGod'), ('SiteCatalog', 'yes', 'SiteGod'), ('SystemSQL', 'yes', 'SiteGod'), ('SystemACL', 'yes', 'SiteGod'), ('SystemUserAttr', 'yes', 'SiteGod'), ('MimeType', 'yes', 'SiteGod'), ('FW_CSGroups', 'yes', 'SiteGod'), ('FW_CSSecurity', 'yes', 'SiteGod');
-- The host's query for every asset type: a summary of the assets of the type the variable AssetType names, the voided left out, the variable queryend (AND ..., ORDER BY ...) appended.
INSERT INTO SystemSQL (qryname, sqlquery, qrydesc) VALUES ('OpenMarket/Xcelerate/AssetType/SelectSummary', 'SELECT id, name, description, updateddate, updatedby, status FROM Variables.AssetType WHERE status!=''VO'' Variables.queryend', 'summary of the assets of a type');
INSERT INTO SystemACL (aclname, description) VALUES ('Browser', 'reads pages'), ('SiteGod', 'may do all');
