-- Esquema de la base H2 (modo Oracle). Se ejecuta en cada conexion por el INIT de la URL
-- (HbConfiguration.xml, HbAuxiliar.xml), por eso solo usa IF NOT EXISTS.
-- Columnas con el mismo nombre que las propiedades de los beans com.torravio.hb.persistence.*

-- trans.Transaction (historia) y su tabla id trans.Transactionid
CREATE TABLE IF NOT EXISTS TTRANSACCIONES (
    cidioma VARCHAR(3) NOT NULL,
    csubsistema VARCHAR(4) NOT NULL,
    ctransaccion VARCHAR(10) NOT NULL,
    versiontransaccion VARCHAR(4) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    fdesde TIMESTAMP,
    descripcion VARCHAR(250),
    PRIMARY KEY (cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta)
);

CREATE TABLE IF NOT EXISTS TTRANSACCIONESID (
    csubsistema VARCHAR(4) NOT NULL,
    ctransaccion VARCHAR(10) NOT NULL,
    versiontransaccion VARCHAR(4) NOT NULL,
    usacache VARCHAR(1),
    PRIMARY KEY (csubsistema, ctransaccion, versiontransaccion)
);

-- gene
CREATE TABLE IF NOT EXISTS TMONEDASID (
    cmoneda VARCHAR(4) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS TMONEDAS (
    cmoneda VARCHAR(4) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    fdesde TIMESTAMP,
    descripcion VARCHAR(100),
    PRIMARY KEY (cmoneda, fhasta)
);

CREATE TABLE IF NOT EXISTS TCOMPANIASLICENCIADASID (
    cpersona_compania INTEGER NOT NULL PRIMARY KEY,
    cmoneda_oficial VARCHAR(4)
);

CREATE TABLE IF NOT EXISTS TRESULTADOS (
    cidioma VARCHAR(3) NOT NULL,
    cresultado VARCHAR(20) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    descripcion VARCHAR(500),
    PRIMARY KEY (cidioma, cresultado, fhasta)
);

CREATE TABLE IF NOT EXISTS TRESULTADOSRESTRICCIONES (
    constraintname VARCHAR(100) NOT NULL,
    cidioma VARCHAR(3) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    descripcion VARCHAR(500),
    PRIMARY KEY (constraintname, cidioma, fhasta)
);

CREATE TABLE IF NOT EXISTS TINSTANCIAFLUJO (
    cmensaje VARCHAR(30) NOT NULL PRIMARY KEY,
    nombreinstancia VARCHAR(250),
    finalizado VARCHAR(1),
    actividadactual VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS TINSTANCIAFLUJOVARIABLES (
    cmensaje VARCHAR(30) NOT NULL,
    nombrevariable VARCHAR(250) NOT NULL,
    valor CLOB,
    nombreinstancia VARCHAR(250),
    ffinalizado DATE,
    PRIMARY KEY (cmensaje, nombrevariable)
);

-- Autorizaciones pendientes de los flujos (EndFlows las inactiva con estatus 'I')
CREATE TABLE IF NOT EXISTS tautorizacionflujo (
    cautorizacion VARCHAR(30) NOT NULL PRIMARY KEY,
    nombreinstancia VARCHAR(250),
    estatus VARCHAR(1)
);

-- Parametros numericos y de texto por compania (TimeoutManager: MAX_NOTIFICACIONES)
CREATE TABLE IF NOT EXISTS tcompaniaparametrossistema (
    cparametrosistema VARCHAR(30) NOT NULL,
    cpersona_compania INTEGER NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    fdesde TIMESTAMP,
    valornumerico DECIMAL(19, 6),
    valortexto VARCHAR(250),
    PRIMARY KEY (cparametrosistema, cpersona_compania, fhasta)
);

-- acco
CREATE TABLE IF NOT EXISTS TCUENTAS (
    ccuenta VARCHAR(20) NOT NULL,
    cpersona_compania INTEGER NOT NULL,
    csubsistema VARCHAR(4),
    cgrupoproducto VARCHAR(4),
    cproducto VARCHAR(4),
    ctipobanca VARCHAR(4),
    cestatuscuenta VARCHAR(4),
    cmoneda VARCHAR(4),
    PRIMARY KEY (ccuenta, cpersona_compania)
);

-- fin
CREATE TABLE IF NOT EXISTS TGRUPOSBALANCEID (
    cgrupobalance VARCHAR(4) NOT NULL PRIMARY KEY,
    usacache VARCHAR(1)
);

CREATE TABLE IF NOT EXISTS TCATEGORIAS (
    categoria VARCHAR(10) NOT NULL,
    cgrupobalance VARCHAR(4) NOT NULL,
    cpersona_compania INTEGER NOT NULL,
    cidioma VARCHAR(3) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    PRIMARY KEY (categoria, cgrupobalance, cpersona_compania, cidioma, fhasta)
);

-- loc
CREATE TABLE IF NOT EXISTS TFECHACONTABLESUCURSAL (
    cpersona_compania INTEGER NOT NULL,
    csucursal INTEGER NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    fcontable DATE,
    PRIMARY KEY (cpersona_compania, csucursal, fhasta)
);

CREATE TABLE IF NOT EXISTS tfechascontables (
    cpersona_compania INTEGER NOT NULL,
    csucursal INTEGER NOT NULL,
    fcontable DATE NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    PRIMARY KEY (cpersona_compania, csucursal, fcontable, fhasta)
);

CREATE TABLE IF NOT EXISTS TFECHASNOCONTABLES (
    cpersona_compania INTEGER NOT NULL,
    frealdesde DATE NOT NULL,
    frealhasta DATE NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    fbalance DATE,
    PRIMARY KEY (cpersona_compania, frealdesde, frealhasta, fhasta)
);

-- safe: el horario de un rol es de una transaccion (TTRANSACCIONESID); mientras exista, la
-- transaccion no se puede caducar (Helper.expire, HB016)
CREATE TABLE IF NOT EXISTS THORARIOSROL (
    crol INTEGER NOT NULL,
    cpersona_compania INTEGER NOT NULL,
    csubsistema VARCHAR(4) NOT NULL,
    cgrupoproducto VARCHAR(4) NOT NULL,
    cproducto VARCHAR(4) NOT NULL,
    ctipobanca VARCHAR(4) NOT NULL,
    cestatuscuenta VARCHAR(4) NOT NULL,
    ctransaccion VARCHAR(10) NOT NULL,
    versiontransaccion VARCHAR(4) NOT NULL,
    cmoneda VARCHAR(4) NOT NULL,
    diasemana INTEGER NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    horadesde VARCHAR(4),
    horahasta VARCHAR(4),
    montomaximo DECIMAL(19, 2),
    PRIMARY KEY (crol, cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca,
        cestatuscuenta, ctransaccion, versiontransaccion, cmoneda, diasemana, fhasta),
    FOREIGN KEY (csubsistema, ctransaccion, versiontransaccion)
        REFERENCES TTRANSACCIONESID (csubsistema, ctransaccion, versiontransaccion)
);

-- sec: secuencias en tabla (solo SQL Server) y secuencia nativa para Helper.nextValue
CREATE TABLE IF NOT EXISTS TSECUENCIAS (
    csecuencia VARCHAR(30) NOT NULL PRIMARY KEY,
    consecutivo BIGINT,
    numeromaximo BIGINT,
    numeroinicial BIGINT,
    incremento INTEGER,
    ciclica VARCHAR(1)
);

CREATE SEQUENCE IF NOT EXISTS SMENSAJE START WITH 1 INCREMENT BY 1;
