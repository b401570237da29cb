// Stand-in for the app's hosted backend: Parse Server (npm parse-server) on the local PostgreSQL,
// with the cloud functions of cloud/main.js, the card-token stand-in of stripe.js mounted at
// settings.stripeMountPath and the placeholder photos of static/ at settings.staticMountPath. All
// addresses and keys come from settings.json, which matches the app's res/values/settings.xml.
// Logs go to stdout only (start.sh sends them to /tmp/parse-server.log), not to ./logs.
process.env.PARSE_SERVER_LOGS_FOLDER = process.env.PARSE_SERVER_LOGS_FOLDER || 'null';
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const settings = require('./settings.json');

(async () => {
  const api = new ParseServer({
    databaseURI: settings.databaseURI,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    appId: settings.appId,
    clientKey: settings.clientKey,
    masterKey: settings.masterKey,
    serverURL: settings.serverURL,
    allowClientClassCreation: true,
    enableAnonymousUsers: true,
    // seed.js keeps the objectIds of the app's res/raw rows.
    allowCustomObjectId: true,
    // As on the hosted backend the app was made for: a new user row is readable by everyone (the
    // authors of reviews and photos are shown to other users); email stays protected.
    enforcePrivateUsers: false,
  });
  await api.start();
  const app = express();
  app.use(settings.mountPath, api.app);
  app.use(settings.stripeMountPath, require('./stripe').router);
  // Placeholder lounge photos (the seeded LBImage rows' FullSizeUrl points here).
  app.use(settings.staticMountPath, express.static(path.join(__dirname, 'static')));
  app.listen(settings.port, () => console.log('parse-server listening on ' + settings.serverURL));
})().catch((e) => {
  console.error(e);
  process.exit(1);
});
