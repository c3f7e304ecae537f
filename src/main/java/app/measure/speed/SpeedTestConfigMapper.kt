package app.measure.speed

/** The speed jobs' config mapper, as TaskFactory hands it to them; their endpoints are TestServers'. */
class SpeedTestConfigMapper
